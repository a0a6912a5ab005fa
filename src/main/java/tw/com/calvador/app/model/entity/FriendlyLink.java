package tw.com.calvador.app.model.entity;

import android.graphics.drawable.Drawable;

/**
 * A link tile on the home screen: its name, icon, the uri to open and the uri used when that fails; the id is the string resource of its name.
 */
public class FriendlyLink {

    /**
     * A string resource id, not a position or database key. It stays zero until set.
     */
    private int id;

    private String name;

    private String uri;

    /**
     * This is the uri used when opening uri fails. It is null until set, so readers must allow for
     * no fallback.
     */
    private String failUri;

    private Drawable icon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getFailUri() {
        return failUri;
    }

    public void setFailUri(String failUri) {
        this.failUri = failUri;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
