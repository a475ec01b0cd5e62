/*
 * Keeps a list of numbers typed by the user and shows their geometric mean, and keeps a coin
 * balance that is bought through the Play Billing library and spent on background images. The
 * balance lives in Coin and is written to the private file "dosya" by CoinYazdir, which each
 * change to it calls. The chosen background's drawable id goes to "arkaplan" and is reapplied in
 * onCreate. Purchases start in ButonDinleyici with launchBillingFlow and end in
 * onPurchasesUpdated, which consumes each purchase and adds coins by SKU only after consumption
 * succeeds.
 */
package com.teldarel.gort;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own PurchasesUpdatedListener, so billing results for flows it launches arrive in
 * onPurchasesUpdated.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Numbers added by the Ekle button and read by the geometric-mean button; Temizle empties it.
     */
    ArrayList<Float> Sayilar;
    /**
     * Running product for the geometric mean; it must be 1 before each calculation, since
     * multiplying starts from it.
     */
    float Toplam;
    TextView txtCoin;
    /**
     * In-memory balance; after CoinYazdir the file "dosya" holds the same value as decimal text.
     */
    int Coin ;
    /**
     * Created and connected in onCreate, then shared by ButonDinleyici to launch purchases and by
     * onPurchasesUpdated to consume them.
     */
    BillingClient billing;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        txtCoin = findViewById(R.id.txtCoin);

        // Only the first line of "dosya" is read as the balance. An empty file makes readLine
        // return null, and Integer.parseInt(null) throws NumberFormatException, so it lands in the
        // reset branch like a missing file does.
        try {
            FileInputStream stream =  openFileInput("dosya");
            InputStreamReader streamReader = new InputStreamReader(stream);
            BufferedReader reader= new BufferedReader(streamReader);
            String satir = reader.readLine();
            reader.close();
            Coin = Integer.parseInt(satir);
            txtCoin.setText("Coin : "+Coin);

        } catch (FileNotFoundException | NumberFormatException e) {

            // Writing 0 back through CoinYazdir creates or repairs the file and sets the label, so
            // the next launch reads a valid number.
            Coin = 0;
            CoinYazdir();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reads back the drawable id that a background purchase below wrote to "arkaplan" and
        // applies it to the root layout.
        try {
            FileInputStream stream =  openFileInput("arkaplan");
            InputStreamReader streamReader = new InputStreamReader(stream);
            BufferedReader reader= new BufferedReader(streamReader);
            String satir = reader.readLine();
            reader.close();
            findViewById(R.id.constraitMain).setBackground(ContextCompat.getDrawable(this,Integer.parseInt(satir)));
        } catch (IOException | NumberFormatException | Resources.NotFoundException e) {
            // no saved background, or one that is empty or no longer exists: keep the default one
        }


        //region Değişkenler

        Toplam =1;
        // A fresh empty list on each onCreate, so added numbers are not kept when the activity is
        // recreated.
        Sayilar = new ArrayList<>();
        final EditText edtSayilar =  findViewById(R.id.edtSayilar);
        final TextView txtSonuc = findViewById(R.id.textView);
        edtSayilar.setText("");
        //endregion

        final View btnGeometrik = findViewById(R.id.btnGeometrik);
        btnGeometrik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without this guard the exponent would be 1.0/0, which is Infinity; the early
                // return leaves Toplam untouched at 1.
                if( Sayilar.isEmpty() ){
                    Toast.makeText(MainActivity.this,"Önce Sayı Ekleyiniz", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Example: with 2 and 8 in the list the product is 16, and 16^(1/2) gives 4.0,
                // shown as "Sonuc :\n4.0". The product is a float, so a product past float range
                // becomes Infinity. A negative product with an even count gives NaN from Math.pow.
                for (int i = 0; i <Sayilar.size() ; i++) {

                    Toplam *=  Sayilar.get(i);
                }

                System.out.println(Math.pow(Toplam, 1.0/Sayilar.size()));
                Toplam =  (float) Math.pow(Toplam, 1.0/Sayilar.size());
                txtSonuc.setText("Sonuc :\n"+Toplam);
                // The list is kept, so pressing again recomputes the same mean from the same
                // numbers starting at 1.
                Toplam = 1;
            }
        });

        View Ekle = findViewById(R.id.btnEkle);

        Ekle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text adds nothing and a value that doesn't parse shows a toast. In every
                // case the field is cleared afterwards.
                if( edtSayilar.getText().length() !=0)
                    try {
                        // Float.parseFloat trims surrounding whitespace and accepts forms such as
                        // "2.5" or "1e3".
                        Sayilar.add(Float.parseFloat(edtSayilar.getText().toString()));
                    } catch (NumberFormatException e) {
                        Toast.makeText(MainActivity.this,"Geçersiz Sayı", Toast.LENGTH_SHORT).show();
                    }
                edtSayilar.setText("");
            }
        });

        View Temizle = findViewById(R.id.button3);

        Temizle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the list; the last result stays in txtSonuc.
                Sayilar.clear();
            }
        });

        // Passing this as listener routes every purchase result to onPurchasesUpdated.
        billing = BillingClient.newBuilder(this).setListener(this).build();
        billing.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // btnSat is enabled here only when setup reports OK; other codes just show a
                // toast.
                if( responseCode == BillingClient.BillingResponse.OK ){
                    findViewById(R.id.btnSat).setEnabled(true);
                }else {
                    Toast.makeText(MainActivity.this, "Ödeme sistemi için google play hesabını kontrol ediniz" ,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The client is not reconnected in this callback.
                Toast.makeText(MainActivity.this, "Satın Alma şuanda geçerli değil" ,Toast.LENGTH_SHORT).show();
            }
        });


        // Toggles between the sale panel and the three calculator buttons; each press flips
        // whichever state is showing.
        findViewById(R.id.btnSat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Mesaj", ""+findViewById(R.id.constraitSatis).getVisibility());
                if( findViewById(R.id.constraitSatis).getVisibility() != View.VISIBLE)
                {
                    findViewById(R.id.constraitSatis).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnEkle).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btnGeometrik).setVisibility(View.INVISIBLE);
                    findViewById(R.id.button3).setVisibility(View.INVISIBLE);
                }else {
                    findViewById(R.id.constraitSatis).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btnEkle).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnGeometrik).setVisibility(View.VISIBLE);
                    findViewById(R.id.button3).setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.imageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The three image buttons share one flow with different prices and drawables: 500
                // for s1, 1000 for s2, 1500 for s3. The negative button does nothing but close the
                // dialog.
                AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.this);
                dlg.setTitle("Arka Plan");
                dlg.setMessage("Bu Arka Plan Ayarlaması İçin 500 Coin Harcanacaktır.");
                dlg.setNegativeButton("İPTAL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dlg.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checking before subtracting keeps Coin from going below zero through
                        // these handlers. Example: 600 coins become 100, which is saved and shown
                        // before the background changes.
                        if( Coin >= 500 ){
                            Coin -= 500;
                            CoinYazdir();
                            findViewById(R.id.constraitMain).setBackground(ContextCompat.getDrawable(MainActivity.this,R.drawable.s1));


                            try {
                                // MODE_PRIVATE replaces the file's contents, so only the latest
                                // background id is kept for onCreate to read.
                                FileOutputStream stream =  openFileOutput("arkaplan", Context.MODE_PRIVATE);

                                try {
                                    // The id is stored as decimal text, which onCreate parses back
                                    // with Integer.parseInt.
                                    stream.write((""+R.drawable.s1).getBytes());
                                } finally {
                                    stream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Same panel reset as the second branch of the btnSat listener,
                            // returning to the calculator view after a purchase.
                            findViewById(R.id.constraitSatis).setVisibility(View.INVISIBLE);
                            findViewById(R.id.btnEkle).setVisibility(View.VISIBLE);
                            findViewById(R.id.btnGeometrik).setVisibility(View.VISIBLE);
                            findViewById(R.id.button3).setVisibility(View.VISIBLE);
                        }else {
                            Toast.makeText(MainActivity.this,"Coin Yetersiz", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                dlg.create().show();
            }
        });
        // Same confirm flow as imageButton, for 1000 coins and drawable s2.
        findViewById(R.id.imageButton2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.this);
                dlg.setTitle("Arka Plan");
                dlg.setMessage("Bu Arka Plan Ayarlaması İçin 1000 Coin Harcanacaktır.");
                dlg.setNegativeButton("İPTAL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dlg.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if( Coin >= 1000 ){
                            Coin -= 1000;
                            CoinYazdir();
                            findViewById(R.id.constraitMain).setBackground(ContextCompat.getDrawable(MainActivity.this,R.drawable.s2));

                            try {
                                FileOutputStream stream =  openFileOutput("arkaplan", Context.MODE_PRIVATE);
                                try {
                                    stream.write((""+R.drawable.s2).getBytes());
                                } finally {
                                    stream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            findViewById(R.id.constraitSatis).setVisibility(View.INVISIBLE);
                            findViewById(R.id.btnEkle).setVisibility(View.VISIBLE);
                            findViewById(R.id.btnGeometrik).setVisibility(View.VISIBLE);
                            findViewById(R.id.button3).setVisibility(View.VISIBLE);
                        }else {
                            Toast.makeText(MainActivity.this,"Coin Yetersiz", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                dlg.create().show();
            }
        });
        // Same confirm flow as imageButton, for 1500 coins and drawable s3.
        findViewById(R.id.imageButton3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.this);
                dlg.setTitle("Arka Plan");
                dlg.setMessage("Bu Arka Plan Ayarlaması İçin 1500 Coin Harcanacaktır.");
                dlg.setNegativeButton("İPTAL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dlg.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if( Coin >= 1500 ){
                            Coin -= 1500;
                            CoinYazdir();
                            findViewById(R.id.constraitMain).setBackground(ContextCompat.getDrawable(MainActivity.this,R.drawable.s3));


                            try {
                                FileOutputStream stream =  openFileOutput("arkaplan", Context.MODE_PRIVATE);
                                try {
                                    stream.write((""+R.drawable.s3).getBytes());
                                } finally {
                                    stream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            findViewById(R.id.constraitSatis).setVisibility(View.INVISIBLE);
                            findViewById(R.id.btnEkle).setVisibility(View.VISIBLE);
                            findViewById(R.id.btnGeometrik).setVisibility(View.VISIBLE);
                            findViewById(R.id.button3).setVisibility(View.VISIBLE);
                        }else {
                            Toast.makeText(MainActivity.this,"Coin Yetersiz", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                dlg.create().show();
            }
        });


        // One listener instance serves all four buy buttons; it picks the SKU from the pressed
        // button's label.
        ButonDinleyici btnDinle = new ButonDinleyici();
        findViewById(R.id.btn6).setOnClickListener(btnDinle);
        findViewById(R.id.btn5).setOnClickListener(btnDinle);
        findViewById(R.id.btn4).setOnClickListener(btnDinle);
        findViewById(R.id.btn3).setOnClickListener(btnDinle);
    }

    /**
     * Saves Coin as decimal text, overwriting "dosya", then updates the label. If the write or
     * close throws, setText is skipped and the label keeps its old value.
     */
    private void CoinYazdir() {

        try {
            Log.d("Mesaj", "Coin Yazdir " + Coin);
            FileOutputStream stream =  openFileOutput("dosya", Context.MODE_PRIVATE);
            try {
                stream.write((""+Coin).getBytes());
            } finally {
                stream.close();
            }
            txtCoin.setText("Coin : "+Coin);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The purchase list may be null even when the response is OK, so both are checked before
     * looping.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable final List<Purchase> purchases) {
            if( responseCode == BillingClient.BillingResponse.OK && purchases !=null ){
                for (final Purchase purchase : purchases)
                {
                    // Coins are added only inside the consume callback and only on an OK response,
                    // so a purchase whose consumption fails adds nothing here.
                    billing.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(int responseCode, String purchaseToken) {
                            if( responseCode == BillingClient.BillingResponse.OK ){
                                Toast.makeText(MainActivity.this,"Coin Satın Alınması Başarıyla Gerçekleşti... " ,Toast.LENGTH_SHORT).show();
                                Log.d("Mesaj",purchase.getSku()+"");
                                // Maps para1, para2, para3 and para4 to 100, 250, 400 and 550
                                // coins. An unknown SKU adds nothing, but CoinYazdir still
                                // rewrites the unchanged value.
                                if( purchase.getSku().equals("para1" ))
                                    Coin+=100;
                                else if( purchase.getSku().equals("para2")){
                                    Coin+=250;
                                }else if( purchase.getSku().equals("para3")){
                                    Coin+=400;
                                }else if( purchase.getSku().equals("para4")){
                                    Coin+=550;
                                }
                                CoinYazdir();
                            }
                        }
                    });

                }
            }
            else if( responseCode == BillingClient.BillingResponse.USER_CANCELED ){
                // Only cancellation gets a message; other response codes end silently.
                Toast.makeText(this,"İşlem İptal Edildi. " ,Toast.LENGTH_SHORT).show();
            }

    }

    /**
     * Starts an in-app purchase for the SKU whose label matches the pressed button's text exactly.
     */
    class ButonDinleyici implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The cast assumes each view this listener is attached to is a Button; the four it is
            // set on in onCreate are used that way.
            Button btn = (Button) v;
            // A label matching none of the four strings launches nothing.
            if( btn.getText().toString().equals("100 Coin = 99.99 TL"))
            {
                    // INAPP type with a single SKU; the outcome arrives later through
                    // onPurchasesUpdated, not from this call.
                    BillingFlowParams params = BillingFlowParams.newBuilder()
                                                    .setSku("para1").setType(BillingClient.SkuType.INAPP).build();
                    billing.launchBillingFlow(MainActivity.this,params);
            }
            else if (btn.getText().toString().equals("250 Coin = 199.99 TL"))
            {
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setSku("para2").setType(BillingClient.SkuType.INAPP).build();
                billing.launchBillingFlow(MainActivity.this,params);

            }
            else if (btn.getText().toString().equals("400 Coin = 299.99 TL"))
            {
                BillingFlowParams params = BillingFlowParams.newBuilder()
                                                                .setSku("para3").setType(BillingClient.SkuType.INAPP).build();
                billing.launchBillingFlow(MainActivity.this,params);

            }
            else if (btn.getText().toString().equals("550 Coin = 399.99 TL"))
            {
                BillingFlowParams params = BillingFlowParams.newBuilder()
                                .setSku("para4").setType(BillingClient.SkuType.INAPP).build();
                billing.launchBillingFlow(MainActivity.this,params);
            }
        }
    }
}
