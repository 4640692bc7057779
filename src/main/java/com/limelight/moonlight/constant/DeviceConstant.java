/*
 * Billing and order constants: the label arrays line up by position with the integer codes of the
 * two enums below, so a code looks up its display text directly.
 */
package com.limelight.moonlight.constant;

public  abstract class DeviceConstant {

    /**
     * Five labels in OrderStatus order, so OrderStatus.EXPIRE (4) maps to the last entry.
     */
    public final static String [] recharge_status = {"进行中","完成","取消","金币不足","到期待续"};
    public final static String [] order_status = {"未支付","完成","失败","取消"};
    /**
     * Eight labels in BillingTypes order, so BillingTypeText[BYHOUR.getValue()] is index 7, the
     * last entry.
     */
    public final static String[] BillingTypeText = { "手动输入", "计时", "包天", "包周", "包月", "自动扫描", "优惠券","包时" };
    /**
     * Parallel to BillingTypeText; some billing types have an empty unit.
     */
    public final static String[] BillingUnit = {"","","小时","天","周","月","自动扫描",""};

    /**
     * 状态枚举
     */
    public enum OrderStatus
    {
        ONGOING(0),
        FINISH(1),
        CANCEL(2),
        NO_GOLD(3),
        EXPIRE(4);

        private final int value;

        OrderStatus(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }
    public enum BillingTypes
    {
        Manual(0),
        TIMING(1),
        BYDAY(2),
        BYWEEK(3),
        BYMONTH(4),
        AUTODISCOVERED(5),
        COUPON(6),
        BYHOUR(7);

        private final int value;

        BillingTypes(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }
}
