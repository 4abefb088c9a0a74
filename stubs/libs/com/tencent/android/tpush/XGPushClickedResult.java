// Stand-in for the Tencent XG push SDK's XGPushClickedResult: a notification was clicked (no
// notifications are shown here, so this carries nothing).
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
