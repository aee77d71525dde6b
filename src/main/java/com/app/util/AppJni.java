/*
 * Exposes native audio and video codec calls as static methods backed by the app-jni library,
 * which the static block loads when the class is first initialised. It covers ADPCM and G.711
 * audio conversion, audio recording to a path, and video decoding keyed by a uid.
 */
package com.app.util;

public class AppJni {
    
    
    static {
        try {
           System.loadLibrary("app-jni");
        } catch (UnsatisfiedLinkError ule) {
           // A missing library is only printed, so class loading still succeeds and later native
           // calls fail with UnsatisfiedLinkError instead.
           System.out.println("loadLibrary(app-jni)," + ule.getMessage());
        }
     }
    
    public static native int ADPCMReset();  
    public static native int ADPCMEncode(byte[] origdata, int outlength, byte[] encodeddata);  
    public static native int ADPCMDecode(byte[] encodeddata, int outlength, byte[] outdata);  
    
    /**
     * These values are passed as codeType to the G711 methods.
     */
    public static final int AUDIO_G711_ALAW2LINEAR = 0;
    public static final int AUDIO_G711_ULAW2LINEAR = 1;
    public static native int 	G711Encode(byte[] in, long inLen, byte[] out, long[] outLen, int codeType);
    public static native int 	G711Decode(byte[] in, long inLen, byte[] out, long[] outLen, int codeType);
    
    /**
     * 音频录制接口类
     *
     */
    public static native  String 	InitRecord(String path, int uid, int nVol, int samplerate, int channels);
    public static native  String Record(byte[] data, int offset, int length, int State);  
    public static native  String StopRecord();  
    
    /**
     * 视频解码类
     *
     */
    public static native int InitDecoder(int nUid);
    public static native int DecoderNal(byte[] videoBuffer, int length, int[] type, byte[] h264Data, boolean flag, int decFd);  
    public static native int UninitDecoder(int nUid);

}
