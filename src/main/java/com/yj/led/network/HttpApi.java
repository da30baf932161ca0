/*
 * Holds the base addresses of the three backend services and the relative endpoint paths that
 * ApiService names in its @POST annotations.
 */
package com.yj.led.network;

/**
 * The addresses are mutable statics, while the paths must stay compile-time constants for use in
 * annotations. None of the paths starts with a slash, so each one resolves under the base URL's
 * path instead of replacing it.
 */
public class HttpApi {

    /** 云证地址 */
    public static String deviceURL = "https://auth.led-service.example/";

    /** 主要地址 */
    public static String mainURL = "https://main.led-service.example/";

    /** 素材库地址 */
    public static String materialURL ="https://material.led-service.example:8443/";



    /******************以下是云证接口**********************/
    /** 【云证】获取最新App版本信息 */
    public static final String getVersion = "api/device/get_app_file";
    /** 【云证】获取设备授权码 */
    public static final String getDevice = "api/device/get_dev_token";
    /** 【云证】获取固件升级信息 */
    public static final String getFirmware = "api/device/get_new_upgrade";
    /** 【云证】获取字库信息 */
    public static final String getData = "api/appfile/getdata";



    /*******************以下是素材库接口**********************/
    /** 【素材库 - 素材】 登录 */
    public static final String  getLogin = "login";
    /** 【素材库 - 素材】 获取标签 */
    public static final String  getMaterialTags = "pub_material_get_tags";
    /** 【素材库 - 素材】 获取标签下的素材数量 */
    public static final String  getMaterialTagsCount = "pub_material_query_count_groupby_tags";
    /** 【素材库 - 素材】 根据分类标签获取素材列表 */
    public static final String  getMaterials = "pub_material_query_list_by_tags";
    /** 【素材库 - 素材】 根据关键字获取素材列表 */
    public static final String  getMaterialsByKey = "pub_material_query_list_by_name";



}
