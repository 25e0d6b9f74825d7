// Stand-in for Huawei HMSAgent's GetTokenHandler (obfuscated name kept): result code of a token request.
package com.huawei.android.hms.agent.a.a;

public interface b_2 {
    void a(int rst);
}
