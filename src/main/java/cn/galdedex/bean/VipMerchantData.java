/*
 * Holds a carousel list and a merchant list for membership-card merchants, whose getters hand back
 * an empty list instead of null.
 */
package cn.galdedex.bean;

import java.util.ArrayList;

/**
 * 会员卡支持的商户列表实体类
 */
public class VipMerchantData {


    private ArrayList<AdvertImage> advert;                // 轮播数据
    private ArrayList<MerchantItem> merchant;            // 所有商户列表

    public VipMerchantData(){

    }

    /**
     * A missing list yields a fresh empty ArrayList on each call, so items added to that result
     * are not kept in this object.
     */
    public ArrayList<AdvertImage> getAdvertImags(){
        return this.advert != null ? this.advert : new ArrayList<AdvertImage>();
    }

    public ArrayList<MerchantItem> getMerchants(){
        return this.merchant  != null ? this.merchant : new ArrayList<MerchantItem>();
    }

}
