/*
 * Tests of shopping through home: filtering categories, opening shops and their products, adding
 * lines to the cart stored under order_list, keeping one shop's cart apart from another's,
 * removing lines from the cart and checkout lists, placing an order with VAT, and viewing and
 * cancelling orders. Most tests log in and use the backend's own catalogue. Some point the app at
 * a fixed reply instead, to cover a nameless category or a long product list. Cart contents are
 * checked by parsing the stored JSON rather than by reading the screens.
 */
package com.js.jeddahhomedelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.js.jeddahhomedelivery.activity.ActivityHome;
import com.js.jeddahhomedelivery.activity.ActivityLogin;
import com.js.jeddahhomedelivery.fragment.CartFragment;
import com.js.jeddahhomedelivery.fragment.CheckoutFragment;
import com.js.jeddahhomedelivery.fragment.MyOrderFragment;
import com.js.jeddahhomedelivery.fragment.ShopCategoryFragment;
import com.js.jeddahhomedelivery.fragment.ShopSubCategoryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ShoppingTest extends ShopTestBase {

    /**
     * Two cart lines worth 40 and 60, 100 in all, which checkout shows as 5.0 VAT and 105.0 total.
     * The second line has quantity 2.
     */
    private static final String TWO_LINES = "[{\"product_id\":\"11\",\"quantity\":\"1\",\"name\":\"Rice 5 kg\",\"total_price\":\"40\"},"
            + "{\"product_id\":\"12\",\"quantity\":\"2\",\"name\":\"Olive oil 1 l\",\"total_price\":\"60\"}]";

    @Test
    public void homeListsCategoriesFiltersThemAndOpensTheTappedOnesShops() throws Exception {
        ActivityHome home = logIn();
        View screen = screen(home).getView();
        // The backend lists three categories, with Groceries first.
        assertEquals("Groceries", text(row(screen, 3, 0), R.id.item_button));
        // Upper-case "PHAR" still leaves one row, so the filter ignores case.
        type(home, R.id.et_filter, "PHAR");
        // After filtering, row 0 is Pharmacy, and tapping it passes that name as the category
        // argument.
        row(screen, 1, 0).findViewById(R.id.item_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShopCategoryFragment shops = (ShopCategoryFragment) screen(home);
        assertEquals("Pharmacy", shops.getArguments().getString("category"));
        assertEquals("Balad Pharmacy", text(row(shops.getView(), 1, 0), R.id.item_button));
    }

    @Test
    public void theFilterSkipsACategoryWithNoName() throws Exception {
        // The second category has no name key. Filtering must skip it rather than fail.
        replyToEverything(200, "{\"message\":[{\"name\":\"Groceries\"},{}]}");
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        View screen = screen(home).getView();
        // Waits for both rows to load before filtering, so the filter runs on the full list.
        row(screen, 2, 0);
        type(home, R.id.et_filter, "gro");
        assertEquals("Groceries", text(row(screen, 1, 0), R.id.item_button));
    }

    @Test
    public void logOutClearsTheSessionAndOpensLogin() throws Exception {
        ActivityHome home = logIn();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The second toolbar menu item logs out; performIdentifierAction runs its handler as a tap
        // would.
        assertTrue(toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(1).getItemId(), 0));
        int flags = startedBy(home, ActivityLogin.class).getFlags();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                flags & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Logging out leaves the access key empty and is_login false.
        assertEquals("", prefs().getString("access_key"));
        assertFalse(prefs().getBoolean("is_login"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void aTappedShopOpensItsProducts() throws Exception {
        ActivityHome home = logIn();
        Bundle args = new Bundle();
        args.putString("category", "Groceries");
        go(home, R.id.shopCategoryFragment, args);
        View shops = screen(home).getView();
        assertEquals("Groceries", text(shops, R.id.tv_title));
        // Row 1 of the two Groceries shops; its id "2" and its name are passed as the product
        // screen's arguments.
        row(shops, 2, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShopSubCategoryFragment products = (ShopSubCategoryFragment) screen(home);
        assertEquals("2", products.getArguments().getString("shop_id"));
        assertEquals("Corniche Grocery", text(products.getView(), R.id.toolbar_title));
        assertEquals("Dates 1 kg", text(row(products.getView(), 1, 0), R.id.tv_product_name));
    }

    @Test
    public void productsAreAddedWithAQuantityRemovedAndTheCartKept() throws Exception {
        ActivityHome home = logIn();
        go(home, R.id.shopSubCategoryFragment, shop("1"));
        View screen = screen(home).getView();
        View rice = row(screen, 2, 0);
        // The price is shown with an SR suffix.
        assertEquals("40 SR", text(rice, R.id.tv_price));

        // Adding at a count of 0 is refused with a toast.
        rice.findViewById(R.id.tv_addtocart).performClick();
        assertEquals(home.getString(R.string.select_quantity), ShadowToast.getTextOfLatestToast());
        // Continuing with nothing in the cart is also refused.
        screen.findViewById(R.id.btn_continue).performClick();
        assertEquals(home.getString(R.string.please_add_item_cart), ShadowToast.getTextOfLatestToast());

        // Three adds and one minus leave the count at 2.
        rice.findViewById(R.id.iv_add).performClick();
        rice.findViewById(R.id.iv_add).performClick();
        rice.findViewById(R.id.iv_add).performClick();
        rice.findViewById(R.id.iv_minus).performClick();
        assertEquals("2", text(rice, R.id.tv_count));
        rice.findViewById(R.id.tv_addtocart).performClick();
        JsonObject line = JsonParser.parseString(prefs().getString("order_list")).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("11", line.get("product_id").getAsString());
        assertEquals("2", line.get("quantity").getAsString());
        // 80 is 2 × 40. It is compared as a number, so either 80 or 80.0 in the JSON passes.
        assertEquals(80f, line.get("total_price").getAsFloat(), 0.001);
        // The remove button appears once the product is in the cart.
        assertEquals(View.VISIBLE, rice.findViewById(R.id.tv_remove).getVisibility());

        rice.findViewById(R.id.tv_remove).performClick();
        // Removing the only line leaves an empty JSON array, and the row's count goes back to 0.
        assertEquals("[]", prefs().getString("order_list"));
        assertEquals("0", text(rice, R.id.tv_count));
    }

    @Test
    public void aRowScrolledOntoAnotherProductShowsThatProductsState() throws Exception {
        // Twenty products at price 1, enough that scrolling reuses row views.
        StringBuilder products = new StringBuilder("{\"message\":[");
        for (int id = 1; id <= 20; id++) {
            products.append("{\"id\":").append(id).append(",\"name\":\"Item ").append(id).append("\",\"price\":\"1\",\"images\":\"\"},");
        }
        replyToEverything(200, products.deleteCharAt(products.length() - 1) + "]}");
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        go(home, R.id.shopSubCategoryFragment, shop("1"));
        RecyclerView list = screen(home).getView().findViewById(R.id.recyclerview);
        waitFor(() -> list.getChildCount() > 0);
        // Only the first product is put in the cart.
        list.getChildAt(0).findViewById(R.id.iv_add).performClick();
        list.getChildAt(0).findViewById(R.id.tv_addtocart).performClick();
        // After each 100 px scroll the bottom row shows a product never added. A reused view must
        // show count 0 and the add button, not the first product's state.
        for (int step = 0; step < 20; step++) {
            list.scrollBy(0, 100);
            shadowOf(Looper.getMainLooper()).idle();
            View last = list.getChildAt(list.getChildCount() - 1);
            assertEquals("0", text(last, R.id.tv_count));
            assertEquals(View.VISIBLE, last.findViewById(R.id.tv_addtocart).getVisibility());
        }
    }

    @Test
    public void anotherShopStartsItsOwnCart() throws Exception {
        ActivityHome home = logIn();
        go(home, R.id.shopSubCategoryFragment, shop("1"));
        View rice = row(screen(home).getView(), 2, 0);
        // Rice goes into shop 1's cart.
        rice.findViewById(R.id.iv_add).performClick();
        rice.findViewById(R.id.tv_addtocart).performClick();

        go(home, R.id.shopSubCategoryFragment, shop("2"));
        View screen = screen(home).getView();
        View dates = row(screen, 1, 0);
        // Shop 1's line does not count for shop 2, so continuing is refused.
        screen.findViewById(R.id.btn_continue).performClick();
        assertEquals(home.getString(R.string.please_add_item_cart), ShadowToast.getTextOfLatestToast());
        dates.findViewById(R.id.iv_add).performClick();
        dates.findViewById(R.id.tv_addtocart).performClick();
        screen.findViewById(R.id.btn_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", screen(home).getArguments().getString("shop_id"));
        JsonArray cart = JsonParser.parseString(prefs().getString("order_list")).getAsJsonArray();
        // The stored cart holds only shop 2's line, product 21; shop 1's line is gone.
        assertEquals(1, cart.size());
        assertEquals("21", cart.get(0).getAsJsonObject().get("product_id").getAsString());
    }

    @Test
    public void theCategoryDropdownReloadsTheShopsProductsAndContinueOpensCheckout() throws Exception {
        ActivityHome home = logIn();
        go(home, R.id.shopSubCategoryFragment, shop("1"));
        View screen = screen(home).getView();
        row(screen, 2, 0);
        AutoCompleteTextView dropdown = screen.findViewById(R.id.dropdown_cat);
        // The dropdown gets its click listener only after the shop's categories load, so the test
        // waits for it.
        waitFor(dropdown::hasOnClickListeners);
        dropdown.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing entry 1 and completing reloads the products for that category, which has one
        // product, Arabic bread.
        dropdown.setListSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        dropdown.performCompletion();
        assertEquals("Arabic bread", text(row(screen, 1, 0), R.id.tv_product_name));

        View bread = row(screen, 1, 0);
        bread.findViewById(R.id.iv_add).performClick();
        bread.findViewById(R.id.tv_addtocart).performClick();
        screen.findViewById(R.id.btn_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CheckoutFragment checkout = (CheckoutFragment) screen(home);
        assertEquals("1", checkout.getArguments().getString("shop_id"));
        // The bottom navigation is hidden on checkout.
        assertEquals(View.GONE, home.findViewById(R.id.nav_view).getVisibility());
    }

    @Test
    public void theCartListsTheStoredLinesAndRemovesThem() throws Exception {
        ActivityHome home = logIn();
        prefs().saveString("order_list", TWO_LINES);
        tab(home, R.id.navigation_cart);
        assertTrue(screen(home) instanceof CartFragment);
        View screen = screen(home).getView();
        // The second line shows the quantity label followed by " 2".
        assertEquals(home.getString(R.string.quantity_con) + " 2", text(row(screen, 2, 1), R.id.tv_quantity));

        // Removing row 0 leaves Olive oil first, both on screen and in the stored list.
        row(screen, 2, 0).findViewById(R.id.tv_remove).performClick();
        assertEquals("Olive oil 1 l", text(row(screen, 1, 0), R.id.tv_product_name));
        assertEquals("12", JsonParser.parseString(prefs().getString("order_list")).getAsJsonArray()
                .get(0).getAsJsonObject().get("product_id").getAsString());
    }

    @Test
    public void aLineRemovedAfterScrollingIsTheOneTapped() throws Exception {
        ActivityHome home = logIn();
        StringBuilder lines = new StringBuilder("[");
        // Fifteen one-unit lines, enough for the list to scroll.
        for (int id = 1; id <= 15; id++) {
            lines.append("{\"product_id\":\"").append(id).append("\",\"quantity\":\"1\",\"name\":\"Item ").append(id).append("\",\"total_price\":\"1\"},");
        }
        // The same check runs on the cart tab and on checkout, since both list the stored lines.
        for (int destination : new int[]{R.id.navigation_cart, R.id.checkoutFragment}) {
            // The cart is rewritten each round because the previous round removed a line.
            prefs().saveString("order_list", lines.substring(0, lines.length() - 1) + "]");
            go(home, destination, shop("1"));
            RecyclerView list = screen(home).getView().findViewById(R.id.recyclerview);
            waitFor(() -> list.getChildCount() > 0);
            // 10000 px is more than the list's height, so this scrolls to the end.
            list.scrollBy(0, 10000);
            shadowOf(Looper.getMainLooper()).idle();
            View last = list.getChildAt(list.getChildCount() - 1);
            assertEquals("Item 15", text(last, R.id.tv_product_name));
            // The tapped row is Item 15, and Item 15 must be what goes, not a line bound to the
            // view before scrolling.
            last.findViewById(R.id.tv_remove).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Item 14", text(list.getChildAt(list.getChildCount() - 1), R.id.tv_product_name));
            // Fourteen lines remain stored.
            assertEquals(14, JsonParser.parseString(prefs().getString("order_list")).getAsJsonArray().size());
        }
    }

    @Test
    public void checkoutAddsVatPlacesTheOrderAndMyOrdersListsIt() throws Exception {
        ActivityHome home = logIn();
        prefs().saveString("order_list", TWO_LINES);
        Bundle args = new Bundle();
        args.putString("shop_id", "1");
        go(home, R.id.checkoutFragment, args);
        View screen = screen(home).getView();
        assertEquals(View.GONE, home.findViewById(R.id.nav_view).getVisibility());
        // VAT is 5%: 100 gives 5.0 and a total of 105.0.
        assertEquals("5.0", text(screen, R.id.tv_vat_price));
        assertEquals("105.0", text(screen, R.id.tv_total_price));

        screen.findViewById(R.id.btn_submit).performClick();
        // Submitting with an empty shipping address puts an error on that field.
        assertEquals(home.getString(R.string.err_shipping_address_empty), error(home, R.id.et_shipping_address));

        // Removing the 60 line leaves 40, which gives 2.0 VAT and 42.0 in total.
        row(screen, 2, 1).findViewById(R.id.tv_remove).performClick();
        assertEquals("2.0", text(screen, R.id.tv_vat_price));
        assertEquals("42.0", text(screen, R.id.tv_total_price));
        type(home, R.id.et_shipping_address, "Tahlia Street 5");
        // Pick from store is chosen here and later read back as the order's order_type.
        screen.findViewById(R.id.rd_pick_from_store).performClick();
        screen.findViewById(R.id.btn_submit).performClick();
        waitForToast("Order placed");
        // After the order is placed, the stored cart is an empty string rather than an empty
        // array.
        assertEquals("", prefs().getString("order_list"));

        tab(home, R.id.navigation_orders);
        assertTrue(screen(home) instanceof MyOrderFragment);
        View order = row(screen(home).getView(), 1, 0);
        assertEquals("Al Noor Market", text(order, R.id.tv_product_name));
        // The order list shows the total, 42.0, after the price label.
        assertEquals(home.getString(R.string.price_con) + " 42.0", text(order, R.id.tv_price));

        JsonObject placed = JsonParser.parseString(api().my_orders(prefs().getString("access_key")).execute().body())
                .getAsJsonObject().getAsJsonArray("message").get(0).getAsJsonObject();
        assertEquals("Pick from store", placed.get("order_type").getAsString());
        assertEquals("Tahlia Street 5", placed.get("shipping_address").getAsString());
        JsonArray lines = placed.getAsJsonArray("order");
        // Only the line left in the cart was sent with the order.
        assertEquals(1, lines.size());
        assertEquals("11", lines.get(0).getAsJsonObject().get("product_id").getAsString());
    }

    @Test
    public void myOrdersShowsDetailsAndCancelsAnOrder() throws Exception {
        ActivityHome home = logIn();
        String key = prefs().getString("access_key");
        for (String address : new String[]{"First 1", "Second 2"}) {
            // Two orders are placed straight through the API. Each total of 4.2 is the 4 line plus
            // 0.2 VAT.
            String order = "{\"vendor_id\":\"3\",\"shipping_address\":\"" + address + "\",\"order_type\":\"Cash on delivery\","
                    + "\"total_amount\":\"4.2\",\"vat\":\"0.2\",\"order\":[{\"product_id\":\"31\",\"quantity\":\"1\",\"total_price\":\"4\"}]}";
            assertEquals(200, api().place_order(key, order).execute().code());
        }
        // The orders tab takes no arguments, so null is passed.
        go(home, R.id.navigation_orders, null);
        View screen = screen(home).getView();

        row(screen, 2, 0).findViewById(R.id.tv_details).performClick();
        AlertDialog details = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(home.getString(R.string.order_detail), text(details.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(home.getString(R.string.shipping_con) + " First 1", text(details.getWindow().getDecorView(), R.id.tv_address));
        // The details dialog hides its confirm button, and cancel only closes it.
        assertEquals(View.GONE, details.findViewById(R.id.tv_confirm).getVisibility());
        details.findViewById(R.id.tv_cancel).performClick();
        assertTrue(shadowOf(details).hasBeenDismissed());

        row(screen, 2, 0).findViewById(R.id.tv_cancel).performClick();
        AlertDialog cancel = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The cancel confirmation uses the same dialog ids, with the cancel message as its title.
        assertEquals(home.getString(R.string.cancel_message), text(cancel.getWindow().getDecorView(), R.id.tv_title));
        cancel.findViewById(R.id.tv_confirm).performClick();
        waitForToast("Order cancelled");
        // The list reloads to one row, although the API below still returns both orders, with the
        // first marked Cancelled.
        row(screen, 1, 0);
        assertTrue(shadowOf(cancel).hasBeenDismissed());

        JsonArray orders = JsonParser.parseString(api().my_orders(key).execute().body()).getAsJsonObject().getAsJsonArray("message");
        // The first order's id is used to fetch its details and read its status.
        String firstId = orders.get(0).getAsJsonObject().get("order_id").getAsString();
        JsonObject first = JsonParser.parseString(api().order_details(key, firstId).execute().body())
                .getAsJsonObject().getAsJsonObject("message");
        assertEquals("Cancelled", first.get("status").getAsString());
        assertEquals("Pending", orders.get(1).getAsJsonObject().get("status").getAsString());
    }
}
