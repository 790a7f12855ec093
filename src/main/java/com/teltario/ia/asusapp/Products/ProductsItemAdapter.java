/*
 * Holds ProductsItemAdapter, which declares no fields or methods.
 */
package com.teltario.ia.asusapp.Products;

public class ProductsItemAdapter {
}
