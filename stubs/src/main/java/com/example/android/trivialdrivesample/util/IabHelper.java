// Stand-in for the Trivial Drive billing sample's IabHelper: only a field's type here, no member is called.
package com.example.android.trivialdrivesample.util;

public class IabHelper {
}
