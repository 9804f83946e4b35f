/*
 * Holds one shared string key, categories_model, as a static field.
 */
package com.js.jeddahhomedelivery.constants;

public class Constants {



    public static String CATEGORIESMODEL = "categories_model";


}
