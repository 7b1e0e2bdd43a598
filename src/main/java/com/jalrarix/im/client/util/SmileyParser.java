/*
 * Turns smiley texts inside a message into inline icons. The constructor loads the texts, maps
 * each one to its icon and compiles them all into one alternation pattern. strToSmiley then runs
 * that pattern over a message and covers every match with an ImageSpan. One instance is shared and
 * is rebuilt only when the application context changes.
 */
package com.jalrarix.im.client.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.jalrarix.shouloubao.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Smiley texts (R.array.smiley_array) and their icons. sIconIds[i] belongs to text i; its last
 * entry has no text: it is the delete key of the face grid.
 */
public class SmileyParser {
	public static Integer[] sIconIds = { R.drawable.face1, R.drawable.face2, R.drawable.face3, R.drawable.face4, R.drawable.face5,
			R.drawable.face6, R.drawable.face7, R.drawable.face8, R.drawable.face9, R.drawable.face10, R.drawable.face11,
			R.drawable.face12, R.drawable.face13, R.drawable.face14, R.drawable.face15, R.drawable.face16, R.drawable.face17,
			R.drawable.face18, R.drawable.face19, R.drawable.face20, R.drawable.face21, R.drawable.face22, R.drawable.face23,
			R.drawable.face24, R.drawable.face25, R.drawable.face26, R.drawable.face27, R.drawable.face28 };

	private static SmileyParser instance;
	private Context context;
	private String[] mSmileyTexts;
	private HashMap<String, Integer> smileyToIcon = new HashMap<String, Integer>();
	private Pattern pattern;

	public static synchronized SmileyParser getInstance(Context context) {
		// Compares by identity with the application context, so every Activity of the same
		// application gets the same instance, and only the application context is kept.
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new SmileyParser(context.getApplicationContext());
		return instance;
	}

	private SmileyParser(Context context) {
		this.context = context;
		mSmileyTexts = context.getResources().getStringArray(R.array.smiley_array);
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < mSmileyTexts.length; i++) {
			smileyToIcon.put(mSmileyTexts[i], sIconIds[i]);
			// Pattern.quote keeps characters such as [ or ( in a smiley text literal; for texts
			// [a] and [b] the pattern becomes \Q[a]\E|\Q[b]\E.
			regex.append(i == 0 ? "" : "|").append(Pattern.quote(mSmileyTexts[i]));
		}
		pattern = Pattern.compile(regex.toString());
	}

	/**
	 * Returns the array itself, so writing into it changes the texts callers see but not the map
	 * or the pattern.
	 */
	public String[] getmSmileyTexts() {
		return mSmileyTexts;
	}

	public CharSequence strToSmiley(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = pattern.matcher(text);
		// Alternatives are tried in array order at each position, so when one text is a prefix of
		// a later one, the earlier, shorter text wins there.
		while (matcher.find()) {
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of a smiley out of its
			// image span.
			builder.setSpan(new ImageSpan(context, smileyToIcon.get(matcher.group())), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
