/*
 * Holds two card lists, course cards and VIP cards, as nested plain data classes. Each getter
 * returns its field as is and each setter stores its argument as is, with no checks, copies or
 * defaults, so any reference field stays null and any boolean stays false until set. A course card
 * can carry optional display parts: a TextTip that may hold a PopUpTip with buttons, a TextHint
 * and an UpgradeUrl. Some fields are public and also have accessors, so code can reach the same
 * field either way.
 */
package com.nordeza.aishufa.v2.bean;

import java.util.List;

public class CardManagerBean {

    /**
     * Null until setCourseCard is called. getCourseCard hands back this same list, so any change a
     * caller makes to it is seen by every other holder of the bean.
     */
    private List<CourseCardBean> courseCard;
    private List<VipCardBean> vipCard;

    public List<CourseCardBean> getCourseCard() {
        return courseCard;
    }

    public void setCourseCard(List<CourseCardBean> courseCard) {
        this.courseCard = courseCard;
    }

    public List<VipCardBean> getVipCard() {
        return vipCard;
    }

    public void setVipCard(List<VipCardBean> vipCard) {
        this.vipCard = vipCard;
    }

    /**
     * VIP card entry with three string fields. Number and amount are kept as text and are never
     * parsed or validated here, so any numeric handling is left to whoever reads the bean.
     */
    public static class VipCardBean {

        private String manual;
        private String number;
        private String amount;

        public String getManual() {
            return manual;
        }

        public void setManual(String manual) {
            this.manual = manual;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }
    }

    /**
     * Course card entry. title_pic, id, name and type are private and reachable only through
     * accessors. expiration_time, cardId, the two flags and the three display objects are public
     * fields that also have accessors.
     */
    public static class CourseCardBean {

        private String title_pic;
        private String id;
        private String name;
        private String type;
        public String expiration_time;

        public UpgradeUrl getUpgradeUrl() {
            return upgradeUrl;
        }

        public void setUpgradeUrl(UpgradeUrl upgradeUrl) {
            this.upgradeUrl = upgradeUrl;
        }

        /**
         * Declared below its accessors, which is fine because Java resolves fields anywhere in the
         * class body. It stays null unless set.
         */
        public UpgradeUrl upgradeUrl;
        public String cardId;
        /**
         * The getter isExpired() shares the field's name and the setter is setExpired, which Java
         * allows. Both flags default to false when never set.
         */
        public boolean isExpired;
        public boolean isGiveaway;
        public TextTip textTip;
        public TextHint textHint;

        public String getTitle_pic() {
            return title_pic;
        }

        public void setTitle_pic(String title_pic) {
            this.title_pic = title_pic;
        }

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

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getExpiration_time() {
            return expiration_time;
        }

        public void setExpiration_time(String expiration_time) {
            this.expiration_time = expiration_time;
        }

        public String getCardId() {
            return cardId;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public boolean isExpired() {
            return isExpired;
        }

        public void setExpired(boolean expired) {
            isExpired = expired;
        }

        public boolean isGiveaway() {
            return isGiveaway;
        }

        public void setGiveaway(boolean giveaway) {
            isGiveaway = giveaway;
        }

        public TextTip getTextTip() {
            return textTip;
        }

        public void setTextTip(TextTip textTip) {
            this.textTip = textTip;
        }

        public TextHint getTextHint() {
            return textHint;
        }

        public void setTextHint(TextHint textHint) {
            this.textHint = textHint;
        }

        /**
         * Tip data with public fields only. popUpTip holds an optional nested pop-up description
         * and may be null.
         */
        public static class TextTip {
            public String text;
            public String backgroundColor;
            public String primaryText;
            public PopUpTip popUpTip;
            public String action;
            public String url;
            public String fontColor;
            public String fontWeight;

            public static class PopUpTip {
                public String title;
                public String desc;
                public String content;
                /**
                 * May be null or empty; neither case is handled here.
                 */
                public List<Buttons> buttons;

                /**
                 * Repeats all eight of TextTip's fields, including its own popUpTip. A button can
                 * therefore hold another PopUpTip whose buttons hold more, with no depth limit in
                 * this code. Unlike TextTip, it also has accessors.
                 */
                public static class Buttons {
                    public String text;
                    public String backgroundColor;
                    public String primaryText;
                    public PopUpTip popUpTip;
                    public String action;
                    public String url;
                    public String fontColor;
                    public String fontWeight;

                    public String getBackgroundColor() {
                        return backgroundColor;
                    }

                    public void setBackgroundColor(String backgroundColor) {
                        this.backgroundColor = backgroundColor;
                    }

                    public String getPrimaryText() {
                        return primaryText;
                    }

                    public void setPrimaryText(String primaryText) {
                        this.primaryText = primaryText;
                    }

                    public PopUpTip getPopUpTip() {
                        return popUpTip;
                    }

                    public void setPopUpTip(PopUpTip popUpTip) {
                        this.popUpTip = popUpTip;
                    }

                    public String getAction() {
                        return action;
                    }

                    public void setAction(String action) {
                        this.action = action;
                    }

                    public String getText() {
                        return text;
                    }

                    public void setText(String text) {
                        this.text = text;
                    }

                    public String getUrl() {
                        return url;
                    }

                    public void setUrl(String url) {
                        this.url = url;
                    }

                    public String getFontColor() {
                        return fontColor;
                    }

                    public void setFontColor(String fontColor) {
                        this.fontColor = fontColor;
                    }

                    public String getFontWeight() {
                        return fontWeight;
                    }

                    public void setFontWeight(String fontWeight) {
                        this.fontWeight = fontWeight;
                    }
                }
            }
        }

        /**
         * Hint text with its color and background as strings; no color format is checked.
         */
        public static class TextHint {
            public String value;
            public String color;
            public String background;
        }

        /**
         * Pairs a button label with a link string; both are public and unchecked.
         */
        public static class UpgradeUrl {
            public String buttonTxt;
            public String linkUrl;
        }
    }
}
