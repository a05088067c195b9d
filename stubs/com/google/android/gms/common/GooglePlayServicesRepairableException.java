// Stand-in for Google Play services' GooglePlayServicesRepairableException (services need an update);
// the advertising-id stand-in never throws it, the caller only catches it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
