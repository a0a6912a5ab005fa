/*
 * Holds member-center coupon and reward data in one process-wide instance so that several screens
 * can share it. holdDataSet and holdRewardSet store a coupon list and a reward set, and the
 * getters read them back. Each reward-category getter returns null until a reward set is held, and
 * the unused-count methods turn that null into 0. getReward searches the three categories in a
 * fixed order for a transfer key. destory drops the instance, so the next getHolder call starts
 * with an empty holder.
 */
package tw.com.calvador.app.member;

import java.util.Arrays;
import java.util.List;

import tw.com.calvador.app.model.entity.UserCoupon;
import tw.com.calvador.app.model.entity.UserReward;
import tw.com.calvador.app.model.entity.UserRewardSet;

/**
 * 會員中心 - 所有優惠券(阿公店券，通路券，自動小遊戲抽獎的獎品)資料的暫存單元
 **/
public class CouponsDataHolder {
	/**
	 * Created on the first getHolder call and set back to null by destory.
	 */
	private static CouponsDataHolder HOLDER = null;

	private List<UserCoupon> userCouponList;
	private UserRewardSet userRewardSet;

	private CouponsDataHolder() {}

	public static final CouponsDataHolder getHolder(){
		if(HOLDER == null){
			HOLDER = new CouponsDataHolder();
		}

		return HOLDER;
	}

	void holdDataSet(List<UserCoupon> dataSet){
		userCouponList = dataSet;
	}

	public void holdRewardSet(UserRewardSet dataSet){
		userRewardSet = dataSet;
	}

	List<UserReward> getSmileRewardList(){
		if(userRewardSet != null){
			return userRewardSet.getSmileRewardList();
		}

		return null;
	}

	public int getSmileRewardUnusedCount(){
		return getUnusedCount(getSmileRewardList());
	}

	List<UserReward> getCoperChannelRewardList(){
		if(userRewardSet != null){
			return userRewardSet.getCoperChannelRewardList();
		}

		return null;
	}

	public int getCoperChannelRewardUnusedCount(){
		return getUnusedCount(getCoperChannelRewardList());
	}

	List<UserReward> getGamePrizeList(){
		if(userRewardSet != null){
			return userRewardSet.getGamePrizeList();
		}

		return null;
	}

	public int getGamePrizeUnusedCount(){
		return getUnusedCount(getGamePrizeList());
	}

	/**
	 * Counts the entries whose status equals STATUS_AVAILABLE. For example, three rewards of which
	 * two are available give 2, and a null list gives 0.
	 */
	private int getUnusedCount(List<UserReward> rewardList){
		if(rewardList == null){ return 0; }

		int unusedCount = 0;
		for(UserReward rw : rewardList){
			// 狀態 0 表示未使用
			if(rw.getStatusInt() == UserReward.STATUS_AVAILABLE){
				++ unusedCount;
			}
		}

		return unusedCount;
	}

	/**
	 * The held reward with this transfer key, or null.
	 */
	UserReward getReward(String key){
		// The search order is smile rewards, then channel rewards, then game prizes, so if a key
		// repeats across lists the first list in that order wins.
		for(List<UserReward> rewardList : Arrays.asList(getSmileRewardList(), getCoperChannelRewardList(), getGamePrizeList())){
			if(rewardList == null){ continue; }

			for(UserReward rw : rewardList){
				if(rw.getTransferKey().equals(key)){
					return rw;
				}
			}
		}

		return null;
	}

	List<UserCoupon> getUserCouponList(){ return userCouponList; }

	/**
	 * Clears the coupon list on the old instance before releasing it, so any reference still kept
	 * to that object no longer exposes coupons. The reward set stays on the old object.
	 */
	static final void destory(){
		if(HOLDER != null){
			HOLDER.userCouponList = null;
			HOLDER = null;
		}
	}
}
