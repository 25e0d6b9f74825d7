// Stand-in for Baidu location's LocationClientOption (obfuscated name kept).
package com.baidu.location;

/**
 * Of these settings, g reads only needAddress, while Baidu's SDK also uses the others.
 */
public class h {
    /** LocationMode */
    public enum a_2 {
        Hight_Accuracy
    }

    a_2 mode = a_2.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan = 0;
    boolean needAddress = false;

    /** setLocationMode */
    public void a(a_2 mode) {
        this.mode = mode;
    }

    /** setCoorType */
    public void a(String coorType) {
        this.coorType = coorType;
    }

    /** setScanSpan */
    public void a(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** setIsNeedAddress */
    public void a(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
