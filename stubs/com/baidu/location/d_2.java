// Stand-in for Baidu location's BDLocationListener (obfuscated name kept).
package com.baidu.location;

public interface d_2 {
    /** onReceiveLocation */
    void a(c_2 location);
}
