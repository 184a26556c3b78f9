/*
 * Stand-in for the MezzoMedia (dorretec) 3D ad SDK's ad list.
 */
package com.dorretec.android.view.netus.network;

public class DataList3D extends java.util.ArrayList<Data3D> {
}
