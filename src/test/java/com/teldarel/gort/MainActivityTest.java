/*
 * Robolectric tests that drive MainActivity through its views and check its coin count, its number
 * list, its mean result, its shop panel and the files it saves. Each test builds a new activity
 * with launch(). The helpers click, type and answer dialogs, then idle the main looper so posted
 * work finishes before the asserts run. Purchases go through activity.billing, and they only
 * succeed after a test calls setTestPurchasesPaid(true). Saved state goes to the private files
 * "dosya" and "arkaplan", and a later launch in the same test reads that state back.
 */
package com.teldarel.gort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs the full lifecycle through setup(), so onCreate has loaded or written its files before
     * any assert.
     */
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void enter(MainActivity activity, String number) {
        ((EditText) activity.findViewById(R.id.edtSayilar)).setText(number);
        click(activity, R.id.btnEkle);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads only the first line, which holds the whole saved value in each file these tests check.
     */
    private static String file(MainActivity activity, String name) throws IOException {
        return new BufferedReader(new InputStreamReader(activity.openFileInput(name))).readLine();
    }

    /**
     * The `which` argument is a DialogInterface button constant, and the dialog is assumed to be
     * the latest one shown.
     */
    private static void answerDialog(MainActivity activity, int imageButton, int which) {
        click(activity, imageButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void freshInstallShowsNoCoinsAndSavesThem() throws IOException {
        MainActivity activity = launch();
        assertEquals("Coin : 0", text(activity, R.id.txtCoin));
        // A first launch writes the zero balance to "dosya" right away, without any click.
        assertEquals("0", file(activity, "dosya"));
    }

    @Test
    public void addingTakesTheNumberAndEmptiesTheFieldButSkipsAnEmptyField() {
        MainActivity activity = launch();
        enter(activity, "2.5");
        assertEquals("", text(activity, R.id.edtSayilar));
        enter(activity, "");
        // Neither an empty field nor a lone "." adds an entry, so the list keeps only 2.5.
        enter(activity, ".");
        assertEquals(Arrays.asList(2.5f), activity.Sayilar);
    }

    @Test
    public void geometricMeanIsTheSameOnASecondPress() {
        MainActivity activity = launch();
        enter(activity, "2");
        enter(activity, "8");
        click(activity, R.id.btnGeometrik);
        assertEquals("Sonuc :\n4.0", text(activity, R.id.textView));
        // A second press must not compound the result: the mean of 2 and 8 stays sqrt(16) = 4.0.
        click(activity, R.id.btnGeometrik);
        assertEquals("Sonuc :\n4.0", text(activity, R.id.textView));
    }

    @Test
    public void clearingLeavesOnlyLaterNumbersInTheMean() {
        MainActivity activity = launch();
        enter(activity, "3");
        // button3 empties the list, so the mean covers only 2 and 8 (4.0) rather than 3, 2 and 8.
        click(activity, R.id.button3);
        enter(activity, "2");
        enter(activity, "8");
        click(activity, R.id.btnGeometrik);
        assertEquals("Sonuc :\n4.0", text(activity, R.id.textView));
    }

    @Test
    public void shopButtonTogglesThePanelAndTheCalculatorButtons() {
        MainActivity activity = launch();
        assertTrue(activity.findViewById(R.id.btnSat).isEnabled());
        // The first press shows the panel and hides the calculator buttons, and the second press
        // reverses both.
        for (int panel : new int[] {View.VISIBLE, View.INVISIBLE}) {
            click(activity, R.id.btnSat);
            int calculator = panel == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
            assertEquals(panel, activity.findViewById(R.id.constraitSatis).getVisibility());
            for (int id : new int[] {R.id.btnEkle, R.id.btnGeometrik, R.id.button3}) {
                assertEquals(calculator, activity.findViewById(id).getVisibility());
            }
        }
    }

    @Test
    public void unpaidCoinPurchaseIsCancelledAndPaidOnesAddTheirAmounts() throws IOException {
        MainActivity activity = launch();
        click(activity, R.id.btn3);
        // trim() makes the check ignore any whitespace around the toast text.
        assertEquals("İşlem İptal Edildi.", ShadowToast.getTextOfLatestToast().trim());
        assertEquals("Coin : 0", text(activity, R.id.txtCoin));

        activity.billing.setTestPurchasesPaid(true);
        // Totals are cumulative, so the coin amounts are 100, 250, 400 and 550.
        int[][] buttonsAndTotals = {{R.id.btn3, 100}, {R.id.btn4, 350}, {R.id.btn5, 750}, {R.id.btn6, 1300}};
        for (int[] buttonAndTotal : buttonsAndTotals) {
            click(activity, buttonAndTotal[0]);
            assertEquals("Coin : " + buttonAndTotal[1], text(activity, R.id.txtCoin));
        }
        assertEquals("1300", file(activity, "dosya"));
    }

    @Test
    public void backgroundIsBoughtOnlyWhenConfirmedAndAffordableAndRestoredOnNextLaunch() throws IOException {
        MainActivity activity = launch();
        activity.billing.setTestPurchasesPaid(true);
        // Two btn6 purchases of 550 each give 1100 coins.
        click(activity, R.id.btn6);
        click(activity, R.id.btn6);
        click(activity, R.id.btnSat);

        answerDialog(activity, R.id.imageButton, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Coin : 1100", text(activity, R.id.txtCoin));
        // This background costs more than 1100, so the purchase is refused and no coins are spent.
        answerDialog(activity, R.id.imageButton3, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Coin Yetersiz", ShadowToast.getTextOfLatestToast());
        assertEquals("Coin : 1100", text(activity, R.id.txtCoin));

        // This background costs 1000, so 1100 becomes 100, and the panel closes.
        answerDialog(activity, R.id.imageButton2, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Coin : 100", text(activity, R.id.txtCoin));
        assertEquals("100", file(activity, "dosya"));
        assertEquals(String.valueOf(R.drawable.s2), file(activity, "arkaplan"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.constraitSatis).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnEkle).getVisibility());

        MainActivity relaunched = launch();
        assertEquals("Coin : 100", text(relaunched, R.id.txtCoin));
        assertEquals(R.drawable.s2,
                shadowOf(relaunched.findViewById(R.id.constraitMain).getBackground()).getCreatedFromResId());

        // Mode 0 truncates the file, so relaunching with an empty "dosya" must show 0 coins.
        relaunched.openFileOutput("dosya", 0).close();
        try (FileOutputStream staleBackground = relaunched.openFileOutput("arkaplan", 0)) {
            staleBackground.write("1".getBytes());
        }
        assertEquals("Coin : 0", text(launch(), R.id.txtCoin));
    }
}
