// Stand-in for HMS Map Kit's OnMapReadyCallback: told when a map is ready to use.
package com.huawei.hms.maps;

public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap googleMap);
}
