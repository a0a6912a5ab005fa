/*
 * Abstract base type with no fields or methods, only a no-argument constructor.
 */
package tw.com.calvador.app.model.entity;

public abstract class AbstractRewardItem {


    public AbstractRewardItem() {
    }
}
