package sw.vc3term.sdk.preprocess;

//抖动缓冲类
public class CVC3JitterRecover   {
}
