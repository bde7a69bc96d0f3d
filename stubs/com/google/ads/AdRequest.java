/*
 * Stand-in for the ad service's request (com.google.ads.AdRequest): a generic request, with
 * nothing in it.
 */
package com.google.ads;

public class AdRequest {
}
