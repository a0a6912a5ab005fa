/*
 * Gson reads the "product_info" JSON array into this list of RewardItem entries; if the key is
 * absent, the list stays null.
 */
package tw.com.calvador.app.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RewardItemList {
	@SerializedName("product_info")
	@Expose
	private List<RewardItem> list;

	public List<RewardItem> getList() {
		return list;
	}

	public void setList(List<RewardItem> list) {
		this.list = list;
	}

}
