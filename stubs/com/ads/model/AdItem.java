// Stand-in for com.ads.model.AdItem, an ad item from the app maker's ad server (not served here).
// A plain stand-in: no ad server exists, so none is ever made.
package com.ads.model;

public class AdItem {
}
