package com.nordeza.aishufa.v2.bean;

/**
 * Speech synthesis reply: result.audioUrl is the address of the spoken text.
 */
public class TTSAudioBean {

    public ResultBean result;

    public static class ResultBean {
        public String audioUrl;
    }
}
