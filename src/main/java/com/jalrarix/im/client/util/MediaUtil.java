/*
 * Keeps one MediaPlayer for the whole process to play voice clips, and estimates an AMR clip's
 * length by walking its frame headers. playVoice and stopPlay share the player, the last path and
 * the last completion listener. Stopping a clip early calls that listener by hand, and calling
 * playVoice again with the path that is playing stops it instead of restarting it.
 */
package com.jalrarix.im.client.util;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.File;
import java.io.RandomAccessFile;

public class MediaUtil {
	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static MediaUtil instance = null;

	private MediaPlayer mp;

	private String mPath;

	/**
	 * The listener of the clip now playing. It is called by hand when playback is cut short, so
	 * the caller still learns that the clip ended.
	 */
	private MediaPlayer.OnCompletionListener old;

	private MediaUtil() {
		mp = new MediaPlayer();
	}

	public static MediaUtil getInstance() {
		if (instance == null) {
			instance = new MediaUtil();
		}
		return instance;
	}

	/**
	 * 计算amr音频的长度
	 * 
	 * @return long duration the unit is millisecond
	 */
	public long getDuration(String path) {
		// 根据FrameMode把每帧的amr元数据大小存入数组
		int[] packedSize = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0,
				0, 0 };
		long frameCount = 0;
		int packedPos = 0;
		File sourceFile = new File(path);
		long duration = -1;
		try {
			RandomAccessFile randomAccessFile = new RandomAccessFile(
					sourceFile, "r");
			long length = sourceFile.length();// file.length()方法获取的是所查看文件的字节(byte)数
			// 一帧对应160 个样本，由于是8KHz 的采样率，所以一帧的时间为20 毫秒，即while循环一次20 毫秒
			frameCount = 0;
			packedPos = 6; // 6代表元数据的开始位置
			byte[] datas = new byte[1]; // 读一个字节
			// Each pass reads one header byte and moves past the frame. For example, header 0x3C
			// gives (0x3C >> 3) & 0x0F = 7, and packedSize[7] = 31, so packedPos moves 32 bytes.
			while (packedPos <= length) {
				randomAccessFile.seek(packedPos); // 从文件的哪里开始读
				if (randomAccessFile.read(datas, 0, 1) != 1) { // 读了一个字节后就会自动往下移
					// 文件读到头读不到一个字节时
					// 退出
					if (length>0)
						duration = ((length-6) / 650);
					else
						duration = 0;
					break;
				} else {
					// 一帧，20毫秒
					// 读出第一个字节的帧头，用来获取该帧元数据长度
					packedPos += packedSize[(datas[0] >> 3) & 0x0F] + 1;
					frameCount++; // 帧数++
				}
			}
			duration = duration + frameCount * 20;
			if (randomAccessFile != null)
				randomAccessFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return duration;
	}

	public void playVoice(String path, MediaPlayer.OnCompletionListener l) {
		try {
			if (mp.isPlaying()) {
				if (old != null)
					old.onCompletion(mp);
				mp.stop();
				// The same path while playing acts as a toggle: the clip is stopped and not
				// started again.
				if (!TextUtils.isEmpty(mPath) && mPath.equals(path)) {
					return;
				}
			}
			mPath = path;
			// reset() puts the player back to idle, the only state in which setDataSource is
			// accepted after an earlier clip.
			mp.reset();
			mp.setDataSource(path);
			// prepare() is synchronous and blocks the calling thread until the file is ready.
			mp.prepare();
			mp.start();
			old = l;
			mp.setOnCompletionListener(l);
		} catch (Exception e) {
			e.printStackTrace();
			if (l != null) {
				// On any failure the new listener fires at once, so the caller can undo its
				// "playing" state.
				l.onCompletion(mp);
			}
		}
	}

	public void stopPlay() {
		// Does nothing when idle; mPath is kept, but since the player is not playing, the next
		// playVoice with that path starts it fresh.
		if (mp.isPlaying()) {
			if (old != null)
				old.onCompletion(mp);
			mp.stop();
		}
	}
}
