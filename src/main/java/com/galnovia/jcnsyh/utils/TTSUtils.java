/*
 * Speaks texts aloud one at a time through a SpeechSynthesizer, held by a single shared instance.
 * speak creates a synthesizer when none exists, and onInit then sets the parameters and starts
 * speaking. onCompleted, or a failed init, destroys the synthesizer and takes the next text from
 * the waiting queue. A non-null synthesizer therefore means busy, and texts that arrive meanwhile
 * wait in first-in, first-out order.
 */
package com.galnovia.jcnsyh.utils;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.sunflower.FlowerCollector;

/**
 * @ClassName: TTSUtils
 * @Description: 科大讯飞语音播报
 */
public class TTSUtils implements InitListener, SynthesizerListener {

	private Context context = null;
	/**
	 * Holds the text for onInit, which starts speaking it once the synthesizer is ready.
	 */
	private String text;
	private SpeechSynthesizer synthesizer = null;
	private final List<String> waiting = new ArrayList<String>();
	/**
	 * Created by the first getInstance call and then reused, keeping the first context whatever
	 * context later callers pass.
	 */
	private static TTSUtils instance = null;

	private TTSUtils(Context context) {
		this.context = context;
		SpeechUtility.createUtility(context, "appid="
				+ ScreenUtil.getMetaData("IFLYTEK_APPKEY"));
		AppLogger.infoTagged("", "init -->"
				+ "appid=" + ScreenUtil.getMetaData("IFLYTEK_APPKEY"));
	}

	public static TTSUtils getInstance(Context context) {
		if (instance == null) {
			instance = new TTSUtils(context);
		}
		return instance;
	}

	public void speak(String speechText) {
		// 正在播报时排队，播完（onCompleted）再读
		if (synthesizer != null) {
			// Example: calling speak("B") while "A" is still playing queues "B". When "A"
			// completes, the synthesizer is cleared and "B" is spoken with a new one.
			waiting.add(speechText);
			return;
		}
		this.text = speechText;
		AppLogger.infoTagged("", "speechText=" + speechText);
		// 合成对象初始化完成后在 onInit 中开始播报
		if (synthesizer == null) {
			// Creation finishes later: speaking starts only in onInit, with this object as both
			// the init listener and the synthesis listener.
			synthesizer = SpeechSynthesizer.createSynthesizer(context,this);
		}
	}

	@Override
	public void onInit(int code) {
		AppLogger.infoTagged("", "InitListener init() code = " + code);
		// 0 means the engine initialized.
		if (code == 0) {
			FlowerCollector.onEvent(context, "");
			// 设置参数
			setParams();
			int speakingCode = synthesizer.startSpeaking(text, this);
			AppLogger.infoTagged("",  "speakingCode = " + speakingCode);
		} else {
			// 初始化失败：释放合成对象，下一条重新创建
			synthesizer.destroy();
			synthesizer = null;
			// The next queued text is tried with a newly created synthesizer, not the failed one.
			if (!waiting.isEmpty()) {
				speak(waiting.remove(0));
			}
		}
	}

	/**
	 *  参数设置
	 */
	private void setParams() {
		// 清空参数
		synthesizer.setParameter("params", null);
		// 根据合成引擎设置相应参数
			synthesizer.setParameter("engine_type",
					"cloud");
			// 设置在线合成发音人
			synthesizer.setParameter("voice_name", "");
		// 设置合成语速
		synthesizer.setParameter("speed", "50");
		// 设置合成音调
		synthesizer.setParameter("pitch", "50");
		// 设置合成音量
		synthesizer.setParameter("volume", "50");
		// 设置播放器音频流类型
		synthesizer.setParameter("stream_type", "3");
			// 设置播放合成音频打断音乐播放
		synthesizer.setParameter("request_audio_focus", "true");
		// 设置音频格式
		synthesizer.setParameter("audio_format", "wav");
	}

	@Override
	public void onBufferProgress(int progress, int beginPos, int endPos,
								 String info) {

	}

	@Override
	public void onSpeakBegin() {
		AppLogger.infoTagged("", "");
	}

	@Override
	public void onSpeakPaused() {
		AppLogger.infoTagged("", "");
	}

	@Override
	public void onSpeakProgress(int percent, int beginPos, int endPos) {

	}

	@Override
	public void onSpeakResumed() {
		AppLogger.infoTagged("", "");
	}

	@Override
	public void onCompleted(SpeechError error) {
		// Destroying and clearing the synthesizer after every utterance, successful or not, lets
		// the next speak call find it idle and build a fresh one.
		synthesizer.destroy();
		synthesizer = null;

		if (error == null) {
			AppLogger.infoTagged("", "");
		} else if (error != null) {
			AppLogger.infoTagged("", error.getPlainDescription(true));
		}
		if (!waiting.isEmpty()) {
			speak(waiting.remove(0));
		}
	}

	@Override
	public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

	}
}
