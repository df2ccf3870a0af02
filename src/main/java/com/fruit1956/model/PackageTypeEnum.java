/*
 * Gson maps the JSON strings 散装 and 整箱 onto these constants by name.
 */
package com.fruit1956.model;

public enum PackageTypeEnum {
    散装,
    整箱
}
