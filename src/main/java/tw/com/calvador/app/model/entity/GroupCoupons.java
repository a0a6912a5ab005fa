/*
 * Wraps the gkindList array of a JSON reply as a list of GroupCouponsDetail entries, each with a
 * kind, a name and a barcode string. Each entry also holds an isExpanded flag that is not mapped
 * from JSON and starts false.
 */
package tw.com.calvador.app.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupCoupons {

    @Expose()
    @SerializedName(value = "gkindList")
    private List<GroupCouponsDetail> list;

    public List<GroupCouponsDetail> getList() {
        return list;
    }

    public void setList(List<GroupCouponsDetail> list) {
        this.list = list;
    }

    public static class GroupCouponsDetail {

        @Expose()
        @SerializedName(value = "gkind")
        private String kind;

        @Expose()
        @SerializedName(value = "gName")
        private String name;

        @Expose()
        @SerializedName(value = "barcode")
        private String barcode;

        /**
         * Not annotated, so it never comes from the payload; only the setter and the copy
         * constructor change it.
         */
        private boolean isExpanded = false;

        public GroupCouponsDetail(String kind, String name, String barcode) {
            this.kind = kind;
            this.name = name;
            this.barcode = barcode;
        }

        /**
         * Copies all four fields, including isExpanded, so the copy's flag can be toggled without
         * touching the source. A null item throws NullPointerException.
         */
        public GroupCouponsDetail(GroupCouponsDetail item) {
            this.kind = item.kind;
            this.name = item.name;
            this.barcode = item.barcode;
            this.isExpanded = item.isExpanded;
        }

        public String getKind() {
            return kind;
        }

        public void setKind(String kind) {
            this.kind = kind;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getBarcode() {
            return barcode;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public boolean isExpanded() {
            return isExpanded;
        }

        public void setExpanded(boolean expanded) {
            isExpanded = expanded;
        }
    }
}
