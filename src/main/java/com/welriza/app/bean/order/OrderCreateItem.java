/*
 * Pairs a product id string with its numeric product type code.
 */
package com.welriza.app.bean.order;

import java.io.Serializable;

public class OrderCreateItem implements Serializable {
    public String product_id;
    public int product_type;
}
