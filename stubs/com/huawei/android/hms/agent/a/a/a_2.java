// Stand-in for Huawei HMSAgent's GetPushStateHandler (obfuscated name kept): result code of a push-state request.
package com.huawei.android.hms.agent.a.a;

public interface a_2 {
    void a(int rst);
}
