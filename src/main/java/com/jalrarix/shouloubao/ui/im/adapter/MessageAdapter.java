/*
 * Renders a chat conversation of MessageDto items, choosing per row between an outgoing bubble
 * (sender equals the IMManager pull account's username) and an incoming bubble. Either bubble can
 * show text, an image thumbnail or a playable voice clip. Outgoing rows also reflect send status
 * and hand failed messages back through the Handler given at construction, while incoming images
 * and voice clips become usable only once IMManager reports their download done. A date header is
 * added above the first row and between messages far enough apart in time, and thumbnails are
 * decoded at a size derived from the screen width and cached by path.
 */
package com.jalrarix.shouloubao.ui.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrarix.core.adapter.BaseCacheListAdapter;
import com.jalrarix.core.util.TimeUtil;
import com.jalrarix.core.util.store.IOUtil;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.im.client.dto.MessageDto;
import com.jalrarix.im.client.util.MediaUtil;
import com.jalrarix.im.client.util.SmileyParser;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.ui.im.ImageFullScreenActivity;
import com.jalrarix.updown.download.DFile;

import java.io.FileInputStream;

public class MessageAdapter extends BaseCacheListAdapter<MessageDto> {

	private LayoutInflater inflater;
	private int			   imgW;
	private int			   imgH;
	/**
	 * Receives one Message per tap on a failed-send indicator, with obj set to that row's
	 * MessageDto.
	 */
	private Handler sendHandler;

	public MessageAdapter(Context context , Handler sendHandler) {
		super(context);
		inflater = LayoutInflater.from(context);
		// The thumbnail width is a quarter of the screen width, and imgH keeps a 4:3 ratio. For
		// example, a 1080-pixel screen gives 270 x 202 (202.5 truncated).
		imgW = application.getScreenWidth() / 4;
		imgH = (int) (imgW / 4f * 3f);
		this.sendHandler = sendHandler;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_message, null, false);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.time_split = convertView.findViewById(R.id.time_split);
			holder.from_layout = convertView.findViewById(R.id.from_layout);
			holder.message_from = (TextView) convertView.findViewById(R.id.message_from);
			holder.img_from = (ImageView) convertView.findViewById(R.id.img_from);
			holder.message_from_time = (TextView) convertView.findViewById(R.id.message_from_time);
			holder.fromProgress = (ProgressBar) convertView.findViewById(R.id.fromprogress);
			holder.to_layout = convertView.findViewById(R.id.to_layout);
			holder.message_to = (TextView) convertView.findViewById(R.id.message_to);
			holder.img_to = (ImageView) convertView.findViewById(R.id.img_to);
			holder.message_to_time = (TextView) convertView.findViewById(R.id.message_to_time);
			holder.sendProgress = (ProgressBar) convertView.findViewById(R.id.sendProgress);
			holder.sendStatus = convertView.findViewById(R.id.sendStatus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MessageDto messageDto = getItem(position);
		// Direction is decided by comparing the sender with the logged-in pull account's username.
		if (messageDto.getFromuser().equals(IMManager.getIMManager().getPullAccount().getUsername())) {
			// from me
			holder.to_layout.setVisibility(View.VISIBLE);
			if (messageDto.getType() == 0) {
				holder.message_to.setVisibility(View.VISIBLE);
				// Listener, long-click and compound drawable are reset because a recycled row may
				// have been a voice message with a click handler and speaker icon.
				holder.message_to.setOnClickListener(null);
				holder.message_to.setLongClickable(true);
				holder.message_to.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.message_to.setText(TextUtils.isEmpty(messageDto.getMessage()) ? messageDto.getMessage()
						: SmileyParser.getInstance(context).strToSmiley(messageDto.getMessage()));
				holder.img_to.setVisibility(View.GONE);
			} else if (messageDto.getType() == 1) {
				// Outgoing images load straight from the path stored in the message, with no
				// download check.
				holder.img_to.setVisibility(View.VISIBLE);
				holder.message_to.setVisibility(View.GONE);
				setImageMessage(holder.img_to, messageDto.getMessage());
				holder.img_to.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ImageFullScreenActivity.class);
						intent.putExtra(ImageFullScreenActivity.INTENT_DATA, messageDto.getMessage());
						context.startActivity(intent);
					}
				});
			} else if (messageDto.getType() == 2) {
				// Index 2 of the compound drawables is the right-hand one, which the click handler
				// below swaps for the animation.
				holder.message_to.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.chatting_voice_playing_f3, 0);
				holder.message_to.setVisibility(View.VISIBLE);
				// The duration is shown as whole seconds followed by a double quote; a 3-second
				// clip reads 3".
				holder.message_to.setText(getVoiceDuration(messageDto, messageDto.getMessage()) + "\"" + "  ");
				holder.img_to.setVisibility(View.GONE);
				// A final copy so the anonymous listeners can reach the views of the row they were
				// bound to.
				final ViewHolder holderRef = holder;
				holder.message_to.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Casting slot 2 to AnimationDrawable relies on voice_palying_anim being
						// an animation list. The static icon is put back when playback completes.
						holderRef.message_to.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.anim.voice_palying_anim, 0);
						AnimationDrawable ad = ((AnimationDrawable) holderRef.message_to.getCompoundDrawables()[2]);
						ad.start();

						MediaUtil.getInstance().playVoice(messageDto.getMessage(), new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								holderRef.message_to.setCompoundDrawablesWithIntrinsicBounds(0, 0,
										R.drawable.chatting_voice_playing_f3, 0);
							}
						});
					}
				});

			}

			// 发送时的状态
			if (messageDto.getStatus() == 11) {
				// Status 11 shows a spinner in place of the time, 12 shows a tappable resend
				// indicator, and any other status shows the send time.
				holder.sendProgress.setVisibility(View.VISIBLE);
				holder.message_to_time.setVisibility(View.GONE);
				holder.sendStatus.setVisibility(View.GONE);
			} else if (messageDto.getStatus() == 12) {
				holder.sendStatus.setVisibility(View.VISIBLE);
				holder.sendProgress.setVisibility(View.GONE);
				holder.message_to_time.setVisibility(View.GONE);
				// Each tap builds a fresh Message carrying the same MessageDto, so every tap
				// delivers one message to sendHandler.
				holder.sendStatus.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.obj = messageDto;
						sendHandler.sendMessage(msg);
					}
				});
			} else {
				holder.message_to_time.setVisibility(View.VISIBLE);
				holder.sendStatus.setVisibility(View.GONE);
				holder.sendProgress.setVisibility(View.GONE);
			}
			holder.message_to_time.setText(TimeUtil.toDateWithFormat(messageDto.getStarttime() / 1000L, "HH:mm:ss"));
			// Hiding the incoming layout matters because this may be a recycled incoming row.
			holder.from_layout.setVisibility(View.GONE);
		} else {
			// from others; the voice branch below shows the progress bar while its file downloads
			holder.from_layout.setVisibility(View.VISIBLE);
			// Reset on every bind so a recycled row that showed a spinner goes back to showing its
			// time.
			holder.fromProgress.setVisibility(View.GONE);
			holder.message_from_time.setVisibility(View.VISIBLE);
			if (messageDto.getType() == 0) {
				CharSequence message = messageDto.getMessage();
				// Same rule as outgoing text: only non-empty text is passed through SmileyParser.
				holder.message_from.setText(!TextUtils.isEmpty(message) ? SmileyParser.getInstance(
						context).strToSmiley(message) : message);
				holder.message_from.setVisibility(View.VISIBLE);
				holder.message_from.setOnClickListener(null);
				holder.message_from.setLongClickable(true);
				holder.message_from.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.img_from.setVisibility(View.GONE);
			} else if (messageDto.getType() == 1) {
				holder.img_from.setVisibility(View.VISIBLE);
				holder.message_from.setVisibility(View.GONE);
				// An incoming image is shown only when isDownLoaded returns a DFile of type TYPE_DONE.
				// Otherwise a placeholder is shown and taps are ignored.
				final DFile dfile = IMManager.getIMManager().isDownLoaded(messageDto);
				if (dfile != null && dfile.getType() == DFile.TYPE_DONE) {
					setImageMessage(holder.img_from, dfile.getLocalFileUri());
					holder.img_from.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, ImageFullScreenActivity.class);
							// The full-screen view receives the downloaded local file path rather
							// than the message body.
							intent.putExtra(ImageFullScreenActivity.INTENT_DATA, dfile.getLocalFileUri());
							context.startActivity(intent);
						}
					});
				} else {
					holder.img_from.setImageResource(R.drawable.img_default_small);
					holder.img_from.setOnClickListener(null);
				}
			} else if (messageDto.getType() == 2) {
				holder.message_from.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatting_voice_playing_f3_left,
						0, 0, 0);
				holder.message_from.setVisibility(View.VISIBLE);
				// The DFile is looked up once per bind, and the click handler uses this captured
				// result. A clip that finishes downloading becomes playable only after the row is
				// bound again.
				final DFile dfile = IMManager.getIMManager().isDownLoaded(messageDto);
				if (dfile != null && dfile.getType() == DFile.TYPE_DONE) {
					// Duration is measured from the local file; 5 seconds reads as two spaces, 5
					// and a double quote.
					holder.message_from.setText("  " + getVoiceDuration(messageDto, dfile.getLocalFileUri()) + "\"");
				} else {
					holder.message_from.setText("  ");
					holder.fromProgress.setVisibility(View.VISIBLE);
					holder.message_from_time.setVisibility(View.GONE);
				}
				holder.img_from.setVisibility(View.GONE);
				final ViewHolder holderRef = holder;
				holder.message_from.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Taps on a row whose file was not done at bind time do nothing.
						if (dfile != null && dfile.getType() == DFile.TYPE_DONE) {
							holderRef.message_from.setCompoundDrawablesWithIntrinsicBounds(
									R.anim.voice_palying_anim_left, 0, 0, 0);
							Drawable[] drawables = holderRef.message_from.getCompoundDrawables();
							// Slot 0 is the left drawable, mirroring the right-hand slot used for
							// outgoing clips.
							AnimationDrawable ad = (AnimationDrawable) drawables[0];
							ad.start();
							MediaUtil.getInstance().playVoice(dfile.getLocalFileUri(), new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									holderRef.message_from.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.chatting_voice_playing_f3_left, 0, 0, 0);
								}
							});
						}
					}
				});

			}
			holder.message_from_time.setText(TimeUtil.toDateWithFormat(messageDto.getStarttime() / 1000L, "HH:mm:ss"));
			holder.to_layout.setVisibility(View.GONE);
		}

		// Position 0 always gets a date header, with no split line above it.
		if (position == 0) {
			// 第一条信息要显示时间
			holder.time.setText(TimeUtil.toDateWithFormat(messageDto.getStarttime() / 1000L, "yyyy-MM-dd"));
			holder.time.setVisibility(View.VISIBLE);
			holder.time_split.setVisibility(View.GONE);
		} else {
			// 根据与上一条信息的时间间隔决定是否显示时间
			MessageDto preDto = getItem(position - 1);
			// A header and split line appear when TimeUtil.getBetweenCalendar over the previous
			// and current start times yields more than one entry. Otherwise both are hidden, which
			// also clears a recycled row's header.
			if (TimeUtil.getBetweenCalendar(preDto.getStarttime() / 1000L, messageDto.getStarttime() / 1000L).size() > 1) {
				holder.time.setText(TimeUtil.toDateWithFormat(messageDto.getStarttime() / 1000L, "yyyy-MM-dd"));
				holder.time.setVisibility(View.VISIBLE);
				holder.time_split.setVisibility(View.VISIBLE);
			} else {
				holder.time.setVisibility(View.GONE);
				holder.time_split.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Returns the clip length in whole seconds, computing it once and caching it on the MessageDto
	 * so later binds skip the media lookup. The getDuration value is divided by 1000 and rounded,
	 * and 0 becomes 1: 2600 gives 3, and 400 gives 1. Once a nonzero value is cached, the path
	 * argument is ignored.
	 */
	private long getVoiceDuration(MessageDto dto, String path) {
		if (0 == dto.getVoiceDuration()) {
			dto.setVoiceDuration(Math.round(MediaUtil.getInstance().getDuration(path) / 1000f) == 0 ? 1
					: Math.round(MediaUtil.getInstance().getDuration(path) / 1000f));
		}
		return dto.getVoiceDuration();
	}

	/**
	 * Thumbnails are cached in mAil keyed by file path. Any exception, such as a missing file, is
	 * printed, and the view shows the placeholder instead of a recycled row's image.
	 */
	private void setImageMessage(ImageView view, String path) {
		try {
			Bitmap bitmap = mAil.getCachedBitMap(path);
			if (bitmap == null) {
				// The whole file is read into memory once and reused for both decoding passes.
				byte[] data = IOUtil.toByteArray(new FileInputStream(path));
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first pass only fills in outWidth and outHeight without allocating pixels,
				// so the sample size can be chosen before the real decode.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				// computeSampleSize gets the thumbnail height and the thumbnail pixel count, e.g.
				// 202 * 270 = 54540 on a 1080-pixel screen.
				opts.inSampleSize = mAil.computeSampleSize(opts, imgH, imgH * imgW, 8);
				// RGB_565 uses two bytes per pixel instead of four and has no alpha.
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				// Later binds for the same path reuse this bitmap instead of reading and decoding
				// the file again.
				mAil.putCacheBitmap(path, bitmap);
			}
			view.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			view.setImageResource(R.drawable.img_default_small);
		}
	}

	/**
	 * One holder per inflated row, kept in the view's tag. It holds both the incoming and outgoing
	 * halves because each bind makes one of them visible and the other GONE.
	 */
	class ViewHolder {
		private TextView time;
		private View  time_split;
		private View  from_layout;
		private TextView message_from;
		private ImageView img_from;
		private TextView message_from_time;
		private ProgressBar fromProgress;
		private View  to_layout;
		private TextView message_to;
		private ImageView img_to;
		private TextView message_to_time;
		private ProgressBar sendProgress;
		private View sendStatus;
	}

}
