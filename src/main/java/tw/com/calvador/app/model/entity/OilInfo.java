package tw.com.calvador.app.model.entity;

/**
 * Fuel type row of the local oil table: name, current price, the drawable id and colour shown
 * for it. Built from the CDN files, not read from JSON.
 */
public class OilInfo {

    /**
     * These strings name the local oil table and its columns, so any change must match the data
     * already stored under them.
     */
    public static final String TABLE_NAME = "oil_info_table";
    public static final String COL_ID = "oil_id";
    public static final String COL_NAME = "oil_name";
    public static final String COL_PRICE = "oil_price";
    public static final String COL_ICON = "oil_icon_res";
    public static final String COL_BG_COLOR = "oil_bg_color";

    private String id;

    private String name;

    /**
     * Held as a float, so a price like 31.3 is the nearest float, not exact. Compare with a
     * tolerance.
     */
    private float price;

    /**
     * A drawable resource id. Resource ids are generated per build, so it should not be kept
     * across app versions.
     */
    private int iconResource;

    /**
     * The colour stays a string and is not parsed into a colour int here.
     */
    private String backgroundColor;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
