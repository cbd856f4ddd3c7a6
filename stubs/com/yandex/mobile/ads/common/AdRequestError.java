// Stand-in for the Yandex Mobile Ads SDK, which is not served here; there is no ad service.
package com.yandex.mobile.ads.common;

public class AdRequestError {
}
