/*
 * Holds an offer record parsed from JSON, with @SerializedName mapping each snake_case key to a
 * camelCase field. getDiscountContent turns the discount type and the first ladder pricing tier
 * into an HTML-styled label. The nested template's getUnionTypeContent turns its numeric type into
 * a display name. The nested beans hold ladder tiers, gifts, materials and the template. No list
 * getter supplies a default, so each can return null.
 */
package com.welriza.app.bean.live;

import android.text.Html;
import android.text.Spanned;

import com.welriza.app.util.PriceFormatter;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Setters store what they are given and nothing is validated.
 */
public class UnionInfoBean {

    /**
     * beginAt, endAt, createdAt and updatedAt are int, so the JSON values must fit in 32 bits.
     */
    @SerializedName("begin_at")
    private int beginAt;
    @SerializedName("channel_type")
    private int channelType;
    @SerializedName("create_user")
    private int createUser;
    @SerializedName("created_at")
    private int createdAt;
    @SerializedName("desp")
    private String desp;
    @SerializedName("discount_type")
    private int discountType;
    /**
     * getDiscountContent never reads this top-level value; it uses the first ladder tier's value
     * instead.
     */
    @SerializedName("discount_val")
    private int discountVal;
    @SerializedName("end_at")
    private int endAt;
    /**
     * May be null; getGiftList returns it as is.
     */
    @SerializedName("gift_list")
    private List<GiftListBean> giftList; // 赠品内容
    /**
     * Read by getDiscountContent: its size decides the "最高" prefix, and its first entry supplies
     * the value shown.
     */
    @SerializedName("ladder_pricings")
    private List<LadderPricingsBean> ladderPricings;
    @SerializedName("materials_info")
    private List<MaterialsInfoBean> materialsInfo;
    @SerializedName("reject_reason")
    private String rejectReason;
    @SerializedName("state")
    private int state;
    @SerializedName("title")
    private String title;
    @SerializedName("total_price")
    private int totalPrice;
    @SerializedName("union_id")
    private int unionId;
    /**
     * getUnionTemplate returns null when the key is absent, so check it before calling
     * getUnionTypeContent.
     */
    @SerializedName("union_template")
    private UnionTemplateBean unionTemplate;
    /**
     * Stored apart from the nested template's own unionTemplateId; nothing here checks that the
     * two agree.
     */
    @SerializedName("union_template_id")
    private int unionTemplateId;
    @SerializedName("updated_at")
    private int updatedAt;

    public int getBeginAt() {
        return beginAt;
    }

    public int getChannelType() {
        return channelType;
    }

    public int getCreateUser() {
        return createUser;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public String getDesp() {
        return desp;
    }

    /**
     * Builds the label in order. It adds "最高" when there is more than one tier. Type 1 then adds
     * "立享", value/10 and "折"; any other type adds "直减", value and "元". The value is wrapped in an
     * orange font tag that Html.fromHtml turns into a colored span.
     */
    public Spanned getDiscountContent() {
        StringBuilder builder = new StringBuilder();
        // Requires ladderPricings to be set. If it is null, size() throws NullPointerException; if
        // it is empty, get(0) below throws IndexOutOfBoundsException.
        if (getLadderPricings().size() > 1) {
            builder.append("最高");
        }

        // Any type other than 1, including 0 from a missing key, takes the amount branch.
        if (getDiscountType() == 1) {
            builder.append("立享");
            // Dividing by 10d keeps the fraction: a tier discountVal of 85 passes 8.5 to
            // PriceFormatter.format, not 8.
            builder.append("<font color='#FFA50D'>"
                    + PriceFormatter.format((double) getLadderPricings()
                    .get(0).discountVal / 10d)
                    + "</font>");
            builder.append("折");
        } else {
            builder.append("直减");
            // Here the tier value is passed unscaled.
            builder.append("<font color='#FFA50D'>"
                    + PriceFormatter.format(getLadderPricings().get(0).discountVal)
                    + "</font>");
            builder.append("元");
        }
        // Without fromHtml, the font tags would show as literal text.
        return Html.fromHtml(builder.toString());
    }

    public int getDiscountType() {
        return discountType;
    }

    public int getDiscountVal() {
        return discountVal;
    }

    public int getEndAt() {
        return endAt;
    }

    /**
     * Returns the stored list or null; no empty default is supplied.
     */
    public List<GiftListBean> getGiftList() {
        return giftList;
    }

    public List<LadderPricingsBean> getLadderPricings() {
        return ladderPricings;
    }

    public List<MaterialsInfoBean> getMaterialsInfo() {
        return materialsInfo;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public int getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public int getUnionId() {
        return unionId;
    }

    public UnionTemplateBean getUnionTemplate() {
        return unionTemplate;
    }

    public int getUnionTemplateId() {
        return unionTemplateId;
    }

    public int getUpdatedAt() {
        return updatedAt;
    }

    public void setBeginAt(int beginAt) {
        this.beginAt = beginAt;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setCreateUser(int createUser) {
        this.createUser = createUser;
    }

    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public void setDiscountVal(int discountVal) {
        this.discountVal = discountVal;
    }

    public void setEndAt(int endAt) {
        this.endAt = endAt;
    }

    public void setGiftList(List<GiftListBean> giftList) {
        this.giftList = giftList;
    }

    /**
     * Nothing is cached, so a new tier list changes what getDiscountContent shows on its next
     * call.
     */
    public void setLadderPricings(
            List<LadderPricingsBean> ladderPricings) {
        this.ladderPricings = ladderPricings;
    }

    public void setMaterialsInfo(List<MaterialsInfoBean> materialsInfo) {
        this.materialsInfo = materialsInfo;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setUnionId(int unionId) {
        this.unionId = unionId;
    }

    public void setUnionTemplate(UnionTemplateBean unionTemplate) {
        this.unionTemplate = unionTemplate;
    }

    public void setUnionTemplateId(int unionTemplateId) {
        this.unionTemplateId = unionTemplateId;
    }

    public void setUpdatedAt(int updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * One material line: id, name and quantity as parsed.
     */
    public static class MaterialsInfoBean {

        @SerializedName("material_id")
        private int materialId;
        @SerializedName("name")
        private String name;
        @SerializedName("quantity")
        private int quantity;

        public int getMaterialId() {
            return materialId;
        }

        public String getName() {
            return name;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setMaterialId(int materialId) {
            this.materialId = materialId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }
    }

    /**
     * One pricing tier. For discount type 1 its discount_val is read as tenths; for any other type
     * it is a plain amount.
     */
    public static class LadderPricingsBean {

        @SerializedName("class_number")
        private int classNumber;
        @SerializedName("discount_val")
        private int discountVal;

        public int getClassNumber() {
            return classNumber;
        }

        public int getDiscountVal() {
            return discountVal;
        }

        public void setClassNumber(int classNumber) {
            this.classNumber = classNumber;
        }

        public void setDiscountVal(int discountVal) {
            this.discountVal = discountVal;
        }
    }

    /**
     * One gift entry with its id, count and subject.
     */
    public static class GiftListBean {

        @SerializedName("gift_id")
        private int giftId;
        @SerializedName("num")
        private int num;
        @SerializedName("subject")
        private String subject;

        public int getGiftId() {
            return giftId;
        }

        public int getNum() {
            return num;
        }

        public String getSubject() {
            return subject;
        }

        public void setGiftId(int giftId) {
            this.giftId = giftId;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }
    }

    /**
     * Template details for the offer; unionType drives getUnionTypeContent.
     */
    public static class UnionTemplateBean {
        @SerializedName("course_belong")
        private String courseBelong;
        @SerializedName("created_at")
        private int createdAt;
        @SerializedName("deleted_at")
        private int deletedAt;
        @SerializedName("desp")
        private String desp;
        @SerializedName("goods_type")
        private int goodsType;
        /**
         * isDelete and deletedAt are plain ints; nothing here filters templates by them.
         */
        @SerializedName("is_delete")
        private int isDelete;
        @SerializedName("mini_quantity")
        private int miniQuantity;
        @SerializedName("title")
        private String title;
        @SerializedName("union_template_id")
        private int unionTemplateId;
        @SerializedName("union_type")
        private int unionType;
        @SerializedName("updated_at")
        private int updatedAt;

        public String getCourseBelong() {
            return courseBelong;
        }

        public int getCreatedAt() {
            return createdAt;
        }

        public int getDeletedAt() {
            return deletedAt;
        }

        public String getDesp() {
            return desp;
        }

        public int getGoodsType() {
            return goodsType;
        }

        public int getIsDelete() {
            return isDelete;
        }

        public int getMiniQuantity() {
            return miniQuantity;
        }

        public String getTitle() {
            return title;
        }

        public int getUnionTemplateId() {
            return unionTemplateId;
        }

        public int getUnionType() {
            return unionType;
        }

        /**
         * Maps types 1 to 9, the same numbers as the UnionType constants, to fixed labels. Any
         * other value gets "联报活动", including 0 from a missing key and UnionTypeDefault 99. Case
         * order does not matter, since each case breaks.
         */
        public String getUnionTypeContent() {
            String content;
            switch (getUnionType()) {
                case 5:
                    content = "春暑秋联报";
                    break;
                case 4:
                    content = "秋寒春联报";
                    break;
                case 3:
                    content = "寒春联报";
                    break;
                case 2:
                    content = "暑秋联报";
                    break;
                case 1:
                    content = "多学科联报";
                    break;
                case 6:
                    content = "多学科暑秋联报";
                    break;
                case 7:
                    content = "多学科寒春联报";
                    break;
                case 8:
                    content = "多学科秋寒春联报";
                    break;
                case 9:
                    content = "多学科春暑秋联报";
                    break;
                default:
                    content = "联报活动";
                    break;
            }
            return content;
        }

        public int getUpdatedAt() {
            return updatedAt;
        }

        public void setCourseBelong(String courseBelong) {
            this.courseBelong = courseBelong;
        }

        public void setCreatedAt(int createdAt) {
            this.createdAt = createdAt;
        }

        public void setDeletedAt(int deletedAt) {
            this.deletedAt = deletedAt;
        }

        public void setDesp(String desp) {
            this.desp = desp;
        }

        public void setGoodsType(int goodsType) {
            this.goodsType = goodsType;
        }

        public void setIsDelete(int isDelete) {
            this.isDelete = isDelete;
        }

        public void setMiniQuantity(int miniQuantity) {
            this.miniQuantity = miniQuantity;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUnionTemplateId(int unionTemplateId) {
            this.unionTemplateId = unionTemplateId;
        }

        public void setUnionType(int unionType) {
            this.unionType = unionType;
        }

        public void setUpdatedAt(int updatedAt) {
            this.updatedAt = updatedAt;
        }
    }
}
