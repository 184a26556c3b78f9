/*
 * Replacement for the brilavik common SDK data class of the same name (see DataFields).
 */
package com.brilavik.common.network.data;

public class DataListBannerAD extends java.util.ArrayList<DataBannerAD> {
}
