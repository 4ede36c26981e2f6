package com.caldedex.models;

/** Only named as a type by HomeFragment; it carries no data. */
public class ProductListModel {
}
