package tw.com.calvador.app.view;

/**
 * A ModelView is a View with a Data Model which extra for it's display.
 * It like the concept of M-V-VM but m-v structure.
 */
public interface ModelView<D> {

    /**
     * When nothing change, but must do a view update what's want to perform.
     */
    void notifyDataChanged();

    /**
     * Set the data which for the view
     *
     * @param data the data set
     */
    void setData(D data);

}
