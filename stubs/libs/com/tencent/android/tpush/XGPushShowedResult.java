// Stand-in for the Tencent XG push SDK's XGPushShowedResult: a notification was shown (no
// notifications are shown here, so this carries nothing).
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
