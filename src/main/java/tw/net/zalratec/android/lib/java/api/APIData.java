package tw.net.zalratec.android.lib.java.api;

/**
 * 定義在做 API 調用時要提供 Request data object 必須實作的介面，
 * 若要新增已實作之 API 的 request data，則子類別至少需要實作這些方法。<br/>
 * <p/>
 * 這些方法的作用：<br/>
 * {@link #getData()} 會被調用，目的是為取得將被實際使用到的資料物件<br/>
 * {@link #setData(Object)} 會被調用，目的是為設定欲存入的資料物件<br/>
 * @param <D> 資料的型態
 */
public abstract class APIData <D> {
  /**
   * Implementations decide whether the returned object is shared or copied; callers should not
   * assume either.
   */
  public abstract D getData();
  public abstract void setData(D data);
}
