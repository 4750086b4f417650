package com.drateto.function.object;

/**
 * The page that opened a detail page; the detail page keeps it to hand control back.
 */
public interface ParentPage {
}
