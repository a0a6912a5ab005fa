package tw.net.zalratec.android.lib.java.reactive;

import io.reactivex.rxjava3.functions.Function;

/**
 * 在背景做資料轉換處理。
 * 注意:
 * 如果轉換的過程中有向伺服器取資料，建議改用AsyncTransformTemplate來處理
 */
public interface DataTransformInBackgroundTemplate<D, RS> extends Function<D, RS> {

}
