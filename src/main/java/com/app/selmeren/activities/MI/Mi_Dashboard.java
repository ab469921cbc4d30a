/*
 * Builds a dashboard with a navigation drawer holding an ExpandableListView menu, plus a
 * RecyclerView of info rows. In onCreate, initializeFindViews must run before
 * populateExpandableList and setAdapter, since both use the views it finds. prepareMenuData must
 * run before the adapter is built so the adapter gets filled lists. Click handling picks actions
 * by fixed group and child positions, which must match the order the menu is built in. The
 * call-support item leads to a dial dialog gated on CALL_PHONE, and Logout clears a flag in
 * "user_details" preferences and finishes.
 */
package com.app.selmeren.activities.MI;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.adapter.Mi_DashboardAdapter;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.model.DrawerListViewMenuModel;
import com.app.selmeren.model.MI_MODEL.MI_DashboardModel;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Mi_Dashboard extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private Toolbar toolbar;
    private Context context;
    private SharedPreferences userPreferences;
    ExpandableListView expandableListView;
    ExpandableDrawerMenuAdapter expandableListAdapter;
    /**
     * Shared by reference with the drawer adapter. Its order sets the group positions the click
     * listeners test.
     */
    List<DrawerListViewMenuModel> headerList = new ArrayList<DrawerListViewMenuModel>();
    /**
     * Maps each header to its children, or to null for childless groups. The adapter reads this
     * same map.
     */
    HashMap<DrawerListViewMenuModel, List<DrawerListViewMenuModel>> childList = new HashMap<DrawerListViewMenuModel, List<DrawerListViewMenuModel>>();

    //Variables
    private RecyclerView recyclerView;
    /**
     * Filled once by insertData and handed to the dashboard adapter.
     */
    private ArrayList<MI_DashboardModel> data = new ArrayList<>();
    /**
     * Toggled by addPosition so that table-bearing rows alternate between a week table and an
     * order-summary table.
     */
    private boolean aBooleanValue = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity___mi__dashboard_);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Dashboard");

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState sets the toolbar's drawer icon to match the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        context = this;
        // Kept so the logout dialog can write the logged-in flag.
        userPreferences = getSharedPreferences("user_details", MODE_PRIVATE);

        initializeFindViews();
        prepareMenuData();
        populateExpandableList();
        setAdapter();
    }


    /**
     * Prepare Navigation Drawer Menu(Header/Child) data.
     */
    private void prepareMenuData() {

        //Adding Drawer header/child Menu

        int groupIndex = 0;
        // Group positions run from 0 to 7 in this call order. Both listeners in
        // populateExpandableList depend on that, so reordering these calls changes what each click
        // does.
        addMenuGroups("Dashboard", "mi_icon_dashboard", true, false, groupIndex);
        // Argument order is name, drawable name, isGroup, hasChildren, then the index used to
        // choose the children.
        addMenuGroups("My Profile", "mi_icon_my_profile", true, true, ++groupIndex);
        addMenuGroups("My Incomes", "mi_icon_my_income", true, true, ++groupIndex);
        addMenuGroups("My Orders", "mi_icon_my_income", true, false, ++groupIndex);
        addMenuGroups("MI Wallet", "mi_icon_mi_wallet", true, true, ++groupIndex);
        addMenuGroups("MI Chat Support", "mi_icon_chat_support", true, false, ++groupIndex);
        addMenuGroups("MI Call Support", "mi_icon_call_support", true, false, ++groupIndex);
        addMenuGroups("Logout", "mi_icon_logout", true, false, ++groupIndex);
    }

    /**
     * Add Drawer Group Menu(Header/Group)
     *
     * @param menuName    - Title name to add
     * @param imagePath   - Image name to add
     * @param isGroup     - TRUE for Group(Header)
     * @param hasChildren - TRUE for Group has children
     * @param groupIndex  - Position of the group in the menu
     */
    private void addMenuGroups(String menuName, String imagePath, boolean isGroup, boolean hasChildren, int groupIndex) {
        DrawerListViewMenuModel item = new DrawerListViewMenuModel(menuName, imagePath, isGroup, hasChildren);
        headerList.add(item);
        // A childless group maps to null, and the adapter reports 0 children for it.
        if (!item.hasChildren) {
            childList.put(item, null);
        } else {
            List<DrawerListViewMenuModel> childs = new ArrayList<>();

            // Children depend only on groupIndex: 1 gets one child, 2 gets seven, 4 gets one.
            // Their add order is the childPosition that onChildClick tests.
            if (groupIndex == 1) {
                childs.add(addMenuChilds("Show Profile", "mi_icon_show_profile"));
            } else if (groupIndex == 2) {
                childs.add(addMenuChilds("Sales Turnover Bonus", "mi_icon_sales_turnover"));
                childs.add(addMenuChilds("Weekly Payout", "mi_icon_weekly_payout"));
                childs.add(addMenuChilds("Weekly On Hold", "mi_icon_weekly_onhold"));
                childs.add(addMenuChilds("Monthly Bonus", "mi_icon_monthly_bonus"));
                childs.add(addMenuChilds("Monthly Payout", "mi_icon_monthly_payout"));
                childs.add(addMenuChilds("Monthly on Hold", "mi_icon_monthly_onhold"));
                childs.add(addMenuChilds("GST Acknowledge Report", "mi_icon_gst_ackw"));
            } else if (groupIndex == 4) {
                childs.add(addMenuChilds("Summary Report", "mi_icon_wallet"));
            } else if (groupIndex == 4) {
                childs.add(addMenuChilds("Summary Report", "mi_icon_wallet"));
            }
            if (item.hasChildren) {
                childList.put(item, childs);
            }
        }
    }

    /**
     * Add Drawer Child Menu for Groups(Header)
     *
     * @param menuName  - Title name to add
     * @param imagePath - Image name to add
     * @return - DrawerListViewMenuModel
     */
    private DrawerListViewMenuModel addMenuChilds(String menuName, String imagePath) {
        // Children are built with isGroup and hasChildren both false.
        DrawerListViewMenuModel item = new DrawerListViewMenuModel(menuName, imagePath, false, false);
        return item;
    }

    /**
     * Populate all Drawer ExpandableListView Menu Items with Click events
     */
    private void populateExpandableList() {
        // The adapter gets the same list and map instances filled by prepareMenuData.
        expandableListAdapter = new ExpandableDrawerMenuAdapter(this, headerList, childList);
        expandableListView.setAdapter(expandableListAdapter);


        // Group Item Click Listener
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Only childless groups trigger actions here. Groups with children fall through to
                // the default expand or collapse.
                if (headerList.get(groupPosition).isGroup) {
                    if (!headerList.get(groupPosition).hasChildren) {
                        // Position 0 (Dashboard) and 5 (Chat Support) only close the drawer. 3
                        // opens orders, 6 offers dialing, and 7 offers logout.
                        if (groupPosition == 0) {
                            closeDrawer();
                        } else if (groupPosition == 3) {
                            closeDrawer();
                            openMyOrders();
                        } else if (groupPosition == 5) {

                            closeDrawer();
                        } else if (groupPosition == 6) {
                            closeDrawer();
                            showNumberDialerDialog();
                        } else if (groupPosition == 7) {
                            closeDrawer();
                            showLogOutDialog();
                        }
                    }
                }

                // Returning false lets the list view handle the click itself, toggling expansion
                // for groups that have children.
                return false;
            }
        });


        // Group Child Click Listener
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView listView, View clickedView, int groupPosition,
                                        int childPosition, long id) {

                // Under group 2, childPosition follows the add order: 0 Sales Turnover Bonus, 1
                // Weekly Payout, 2 Weekly On Hold, 3 Monthly Bonus, 4 Monthly Payout, 5 Monthly on
                // Hold, 6 GST Acknowledge Report.
                if (groupPosition == 1) { // My Profile
                    if (childPosition == 0) {
                        startActivity(new Intent(context, Mi_MyProfile.class));
                    }
                } else if (groupPosition == 2) { // My Incomes
                    if (childPosition == 0) {
                        startActivity(new Intent(context, MiStatistis.class)
                                .putExtra("toolbarTitle", "Sales Turnover")
                                .putExtra("textToShow", "Month No : 72\n\nCurrent Month Amount : 15411.00"
                                        + "\n\nB/F Amount :0.00\n\nGross Amount : 15411.00\n\nProcessing Charge"
                                        + " : 463.00\n\nTDS : 771.00\n\nNet Amount :16951.00\n\nTransfer To"
                                        + " : NEFT")
                        );
                    } else if (childPosition == 1) {
                        startActivity(new Intent(context, Mi_weeklyReport.class)
                                .putExtra("txt", "Weekly Report"));

                    } else if (childPosition == 2) {
                        startActivity(new Intent(context, Mi_weeklyReport.class)
                                .putExtra("txt", "Weekly Report"));

                    } else if (childPosition == 3) {
                        startActivity(new Intent(context, MiStatistis.class)
                                .putExtra("toolbarTitle", "Monthly Payout")
                                .putExtra("textToShow", "Month No : 64\n\nCurrent Month Bonus : 8411.00" + "\n\n"
                                        + "B/F Amount On Hold :5000.00\n\n")
                        );
                    } else if (childPosition == 4) {
                        startActivity(new Intent(context, MiStatistis.class)
                                .putExtra("toolbarTitle", "Monthly Payout")
                                .putExtra("textToShow", "Month No : 72\n\nCurrent Month Amount : 15411.00"
                                        + "\n\nB/F Amount :0.00\n\nGross Amount : 15411.00\n\nProcessing Charge"
                                        + " : 463.00\n\nTDS : 771.00\n\nNet Amount :16951.00\n\nTransfer To"
                                        + " : NEFT")
                        );
                    } else if (childPosition == 5) {
                        startActivity(new Intent(context, MiStatistis.class)
                                .putExtra("toolbarTitle", "Monthly Payout")
                                .putExtra("textToShow", "Month No : 72\n\nCurrent Month Amount : 15411.00"
                                                + "\n\nB/F Amount On Hold :5000.00" + "\n\n"));

                    } else if (childPosition == 6) {
                        startActivity(new Intent(context, Mi_weeklyReport.class)
                                .putExtra("txt", "Weekly Report")
                        );
                    }
                } else if (groupPosition == 3) {
                    openMyOrders();
                } else if (groupPosition == 4) {
                    startActivity(new Intent(context, Mi_weeklyReport.class)
                            .putExtra("txt", "Weekly Report")
                    );
                }

                // The drawer closes after every child click, including positions with no matching
                // branch.
                closeDrawer();
                return false;
            }
        });
    }

    private void openMyOrders() {
        // The title and body text go to the next screen as the extras "toolbarTitle" and
        // "textToShow".
        startActivity(new Intent(context, MiStatistis.class)
                .putExtra("toolbarTitle", "My Orders")
                .putExtra("textToShow", "Month No : 72\n\nCurrent Month Amount : 15411.00"
                        + "\n\nB/F Amount :0.00" + "\n\n"
                        + "TDS : 771.00\n\nNet Amount :16951.00\n\nTransfer To"
                        + " : NEFT")
        );
    }

    /**
     * Close Navigation Drawer.
     */
    private void closeDrawer(){
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Gravity.START closes the drawer on the start edge, which is the same edge onBackPressed
        // checks.
        drawer.closeDrawer(Gravity.START);
    }

    /**
     * Initialize all XML elements.
     */
    private void initializeFindViews() {
        // Looked up here because populateExpandableList calls setAdapter on it.
        expandableListView = findViewById(R.id.expandableListViewDrawerMenu);
        recyclerView = findViewById(R.id.recyclerView);
        // setHasFixedSize(true) tells the RecyclerView that its size does not depend on the
        // adapter's contents.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void setAdapter() {
        // insertData appends to data without clearing it, so a second call would duplicate every
        // row.
        insertData();
        Mi_DashboardAdapter adapter = new Mi_DashboardAdapter(this, data);
        recyclerView.setAdapter(adapter);
    }

    private void insertData() {
        // Arguments are title, label, value, bold, and whether a small table is attached to the
        // row.
        data.add(addPosition("", "Date", "4w545", false, false));
        data.add(addPosition("", "Rank", "GLOBAL TEAM CORDINATOR", false, false));
        data.add(addPosition("", "Sponser", "JANE DOE", false, false));
        data.add(addPosition("", "Team", "Branch", false, false));
        data.add(addPosition("", "PBV", "", true, false));
        data.add(addPosition("", "Today", "0", false, false));
        data.add(addPosition("", "Total", "26500", false, false));
        data.add(addPosition("", "MiWallet Balance", "0", false, false));
        data.add(addPosition("2nd International Convention Dubai", "", "", true, false));
        data.add(addPosition("", "Monthly Cutoff", "", true, false));
        data.add(addPosition("", "Month", "73", false, false));
        data.add(addPosition("", "From Date", "19 Jan 2019", false, false));
        data.add(addPosition("", "To Date", "15 Feb 2019", false, false));
        data.add(addPosition("", "KYC Status", "Approved", true, false));
        data.add(addPosition("", "NEFT Status", "Approved", true, false));
        data.add(addPosition("", "PAN Status", "Approved", true, false));
        data.add(addPosition("", "GST Status", "Approved", true, false));
        data.add(addPosition("My Activation Status", "", "", true, false));
        // This is the first table-bearing row, so with aBooleanValue still false it receives the
        // five week rows.
        data.add(addPosition("", "", "", true, true));
        data.add(addPosition("", "Total Purchased", "18750", true, false));
        data.add(addPosition("", "Balance Required", "0", true, false));
        data.add(addPosition("Alert: You are active for next week closing", "", "", true, false));
        data.add(addPosition("My order Summary", "", "", true, false));
        // This is the second table-bearing row. Because aBooleanValue is now true, it receives the
        // order-summary rows.
        data.add(addPosition("", "", "", true, true));
        data.add(addPosition("My Consumer Order Summary", "", "", true, false));
    }

    private MI_DashboardModel addPosition(String title, String text, String value, Boolean bold,
                                          boolean isArrayAvailable) {
        MI_DashboardModel currentObject = new MI_DashboardModel();
        currentObject.setTitle(title);
        currentObject.setText(text);
        currentObject.setValue(value);
        currentObject.setBold(bold);

        // Rows flagged this way get a Data_Array list. Which content they get depends on
        // aBooleanValue, which flips on each such call.
        if (isArrayAvailable) {
            List<MI_DashboardModel.Data_Array> data_Array = new ArrayList<>();
            if (!aBooleanValue) {
                int j = 1;
                // j runs from 1 to 5, giving "Week 1" through "Week 5", each with the same date
                // and PBV text. The flag ends true.
                for (int i = 0; i < 5; i++) {
                    MI_DashboardModel.Data_Array current = new MI_DashboardModel.Data_Array();
                    current.setValue_1("Week " + j);
                    current.setValue_2("Jan 4 201912:00 AM");
                    current.setValue_3("7500 PBV");
                    data_Array.add(current);

                    ++j;
                    aBooleanValue = true;
                }
            } else {
                // Only i values 0, 1 and 2 add rows, giving a header row, a Today row and a Total
                // row. Resetting the flag makes the next table a week table again.
                for (int i = 0; i < 5; i++) {
                    if (i == 0) {
                        MI_DashboardModel.Data_Array current = new MI_DashboardModel.Data_Array();
                        current.setValue_1("Description");
                        current.setValue_2("No of Orders");
                        current.setValue_3("Value");
                        data_Array.add(current);
                    }
                    if (i == 1) {
                        MI_DashboardModel.Data_Array current = new MI_DashboardModel.Data_Array();
                        current.setValue_1("Today");
                        current.setValue_2("0");
                        current.setValue_3("0.0");
                        data_Array.add(current);
                    }
                    if (i == 2) {
                        MI_DashboardModel.Data_Array current = new MI_DashboardModel.Data_Array();
                        current.setValue_1("Total");
                        current.setValue_2("4");
                        current.setValue_3("38000.0");
                        data_Array.add(current);
                    }
                    aBooleanValue = false;
                }
            }
            currentObject.setData_arrayList(data_Array);
        }
        return currentObject;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // Back closes an open drawer first, and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Every item just closes the drawer. Returning true shows the item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Alert Dialog show for number dialer options.
     */
    private void showNumberDialerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Call Support 9999999999")
                .setCancelable(true)
                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Dial", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        // On versions below M, permissions are granted at install time, so the
                        // number is dialed directly.
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // The outcome arrives in onRequestPermissionsResult under this
                                // same request code.
                                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, Constants.REQ_CALL_PHONE_PERMISSION);
                            } else {
                                dialNumber();
                            }//Request runtime permission for Phone call
                        } else {
                            dialNumber();
                        }
                    }
                });

        builder.show();
    }

    /**
     * On permission result for the requested phone call permission.
     *
     * @param requestCode  - Request Code.
     * @param permissions  - Request Permissions.
     * @param grantResults - Permission result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case Constants.REQ_CALL_PHONE_PERMISSION: {
                // After a grant, shouldShowRequestPermissionRationale returns false, so the number
                // is dialed only when the first result is PERMISSION_GRANTED. An empty results
                // array, as happens when the request is cancelled, dials nothing.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        dialNumber();
                    }
                }
                break;
            }
        }
    }

    private void dialNumber() {
        // ACTION_DIAL opens the dialer with the number filled in. The user still has to place the
        // call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "9999999999")));
    }

    /**
     * Show alert dialog for logging out from the Mi account.
     */
    private void showLogOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Log out!")
                .setMessage("Log out from Mi account?")
                .setCancelable(true)
                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        // apply writes the flag in the background. finish then closes this screen
                        // without waiting for the write to complete.
                        SharedPreferences.Editor editor = userPreferences.edit();
                        editor.putBoolean(Constants.PREF_IS_MI_LOGGED_IN, false);
                        editor.apply();

                        finish();
                    }
                });

        builder.show();
    }

}
