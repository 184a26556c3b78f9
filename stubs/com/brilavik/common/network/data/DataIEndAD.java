/*
 * Replacement for the brilavik common SDK data class of the same name (see DataFields).
 */
package com.brilavik.common.network.data;

public class DataIEndAD extends DataBannerAD {
}
