/*
 * Hosts the app's main screen: a collapsing toolbar, a five-slot bottom tab bar with a floating
 * action button over the middle slot, and a navigation drawer, all swapping fragments into one
 * container. Bottom tabs and drawer items each keep their own history list (previousTabs,
 * navPreviousTabs) plus a current position, and onBackPressed walks these lists before falling
 * back to a press-twice-to-exit rule. Choosing a drawer screen clears the tab history, and
 * choosing tabs 1 to 4 clears the drawer history. Features that need a signed-in user check the
 * stored user's id against -1 and otherwise show a snackbar or send the user to MainActivity.
 * Fragments work with the activity through public members: the FAB listener hook, the flags that
 * onBackPressed reads, and helpers that hide or show the bottom bar and set the title.
 */
package com.miterex.americana.ui.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.facebook.login.LoginManager;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.miterex.americana.LocaleHelper;
import com.miterex.americana.R;
import com.miterex.americana.data.User;
import com.miterex.americana.ui.fragments.NewPostFragment;
import com.miterex.americana.ui.fragments.checklistScreens.CheckListCategoryFragment;
import com.miterex.americana.ui.fragments.healthTipsScreens.HealthTipsFragment;
import com.miterex.americana.ui.fragments.mediaScreens.MediaFragment;
import com.miterex.americana.ui.fragments.offersScreens.OffersFragment;
import com.miterex.americana.ui.fragments.productsScreens.ProductsFragment;
import com.miterex.americana.ui.fragments.profileScreens.ProfileScreen;
import com.miterex.americana.ui.fragments.profileScreens.UpdateProfileScreen;
import com.miterex.americana.ui.fragments.timelineScreens.TimelineFragment;
import com.miterex.americana.utils.FontsOverride;
import com.miterex.americana.utils.LocaleUtil;
import com.miterex.americana.utils.Utilities;
import com.squareup.picasso.Picasso;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Registered as the drawer's item listener in onCreate; the drawer half of navigation lives in
 * onNavigationItemSelected and onNavChange.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * This class only clears isAddNewTipPressed; while it is true, onBackPressed pops one
     * back-stack entry instead of walking tab history. isUpdteProfile is set by the drawer
     * header's edit-profile button and is undone the same way.
     */
    public boolean isAddNewTipPressed = false, isUpdteProfile = false;
    /**
     * Holds the title that was showing when the edit-profile screen opened, so onBackPressed can
     * restore it.
     */
    public String preTitle = "";
    /**
     * The edit-profile button opens its screen only while this is 0; this class sets it to 1 and
     * never lowers it, and it is public so other code can.
     */
    public int numOfEditProfileCall = 0;
    /**
     * 0 means the next FAB click opens the new-post screen; 1 means FAB clicks are forwarded to
     * onFabClickListener. Tabs 0, 1, 3 and 4 reset it to 0, and setfabClickListenerCount lets
     * fragments change it.
     */
    int fabClickListenerCount = 0;
    /**
     * isHealthTips is read by onPrepareOptionsMenu to decide whether the notification item is
     * visible.
     */
    boolean isHome = false, isHealthTips = false;
    OnFabClickListener onFabClickListener;
    NavigationView navigationView;
    private TabLayout bottomTabLayout;
    private FloatingActionButton fab;
    private CollapsingToolbarLayout collapsingToolbar;
    private CoordinatorLayout snackBarLayout;
    private Toolbar homeToolbar;
    private DrawerLayout drawer;
    private ImageView navUserImage;
    private TextView navUserNameTextView, navEditPrfilelButton;
    /**
     * True for 2000 ms after a first back press with no history left; a second press inside that
     * window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Histories of bottom-tab positions and drawer positions, most recent last; each value appears
     * at most once because the two add methods move a repeated value to the end.
     */
    private ArrayList<Integer> previousTabs = new ArrayList<>(), navPreviousTabs = new ArrayList<>();
    private User user;
    private String id;
    /**
     * Position currently shown in the bottom bar and in the drawer; each is pushed onto its
     * history when the user moves away.
     */
    private int previousPosition = 0, navPreviousPosition = 0;
    private Menu menu;
    private MenuItem notificationItem, register2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be inflated before initializeViews looks up views, and
        // initializeTabLayout needs the bottom tab bar that lookup assigns.
        setContentView(R.layout.activity_navigation_drawer);
        initializeViews();
        initializeTabLayout();
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ee3124")));
        fab.bringToFront();
        setSupportActionBar(homeToolbar);
        collapsingToolbar.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        changeTitleBarName(getResources().getString(R.string.offers));
        // MONOSPACE is also the family name passed to FontsOverride.setDefaultFont together with a
        // font file when the language changes.
        collapsingToolbar.setCollapsedTitleTypeface(Typeface.MONOSPACE);
        collapsingToolbar.setExpandedTitleTypeface(Typeface.MONOSPACE);
        // TabLayout selects the first added tab by itself before the listener is attached, so
        // onTabSelected never runs for tab 0 at startup; the offers screen and its title are
        // loaded here directly instead.
        replaceTabLayoutFragments(new OffersFragment());
        user = Utilities.getUserFromSharedPreferences(getApplication());
        // The id is kept as a string because it is passed to ProfileScreen as the "userId2"
        // argument.
        id = String.valueOf(Utilities.getUserFromSharedPreferences(getBaseContext()).getId());
        drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation icon to the drawer, and syncState draws the
        // icon for the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, homeToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Index 0 matches the offers start screen; onBackPressed also checks drawer items by
        // navPreviousPosition values 0 to 4, so those values rely on the menu listing the five
        // screen entries first, in the order used by onNavChange.
        navigationView.getMenu().getItem(0).setChecked(true);
        // A null tint list shows the drawer icons in their own colours instead of tinting them.
        navigationView.setItemIconTintList(null);
        View headerView = navigationView.getHeaderView(0);
        navUserImage = headerView.findViewById(R.id.user_avatar_nav);
        navUserNameTextView = headerView.findViewById(R.id.user_name_nav);
        navEditPrfilelButton = headerView.findViewById(R.id.update_profile_nav);

        // A signed-in user's first click sets the counter to 1 and selects tab 2. That selection
        // runs onTabSelected, whose performClick re-enters this listener with the counter already
        // 1 and so takes the onFabClickListener branch, and only then is the new-post screen
        // shown. Later clicks, while the counter stays 1, only reach that listener.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utilities.getUserFromSharedPreferences(HomeActivity.this.getBaseContext()).getId() != -1) {
                    if (fabClickListenerCount == 0) {
                        fabClickListenerCount = 1;

                        bottomTabLayout.getTabAt(2).select();
                        replaceTabLayoutFragments(new NewPostFragment());
                        changeTitleBarName(HomeActivity.this.getString(R.string.new_post));
                    } else if (fabClickListenerCount == 1) {
                        try {
                            // Any exception from the listener, including the one from no listener
                            // being registered, is printed and dropped.
                            onFabClickListener.onFabClick();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Guests, identified by a stored id of -1, only get an error snackbar; the FAB
                    // changes nothing else.
                    Utilities.showCustomSnackBarError(HomeActivity.this.getBaseContext(), getSnackBarLayout(), getString(R.string.alert), getString(R.string.Sining_in_error_massage), null, null);
                }
            }
        });

        // A stored id of -1 means nobody is signed in. The name and image use the string "-1" for
        // an absent value, and guests lose the edit-profile button.
        if (user.getId() != -1) {
            if (!user.getName().equals("-1")) {
                navUserNameTextView.setText(user.getName());
            }
            if (!user.getImage().equals("-1")) {
                // The stored image value is a path appended to a fixed media base address; Picasso
                // loads it asynchronously and shows the placeholder until it arrives.
                Picasso.with(HomeActivity.this).load("http://media.example/public" + user.getImage()).
                        placeholder(R.drawable.profile_user_photo_placeholder).into(navUserImage);
            }
        } else {
            navEditPrfilelButton.setVisibility(View.GONE);
        }

        // Puts UpdateProfileScreen on the back stack so back can pop it. It saves the current
        // title in preTitle and sets isUpdteProfile so that onBackPressed restores the title and
        // the bottom bar. The drawer closes on every click, even when the counter blocks
        // reopening.
        navEditPrfilelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (numOfEditProfileCall == 0) {
                    numOfEditProfileCall = 1;
                    Bundle bundle = new Bundle();
                    UpdateProfileScreen updateProfileScreen = new UpdateProfileScreen();
                    updateProfileScreen.setArguments(bundle);
                    replaceTabLayoutFragmentsAddToBackStack(updateProfileScreen);
                    hideBottomTablayout();
                    preTitle = collapsingToolbar.getTitle().toString();
                    changeTitleBarName(getResources().getString(R.string.update_profile_title));
                    isUpdteProfile = true;
                }
                drawer.closeDrawers();
            }

        });
        // Replaces the click handling the toggle put on the toolbar's navigation icon. It opens
        // the drawer itself and rereads the stored user, so a photo changed since onCreate appears
        // in the header; errors while reading the user are printed and ignored.
        homeToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.START);
                try {
                    user = Utilities.getUserFromSharedPreferences(HomeActivity.this.getApplication());
                    if (!user.getImage().equals("-1")) {
                        Picasso.with(HomeActivity.this).load("http://media.example/public" + user.getImage()).
                                placeholder(R.drawable.profile_user_photo_placeholder).into(navUserImage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Runs every time this activity is created and logs the app's signing-certificate hashes.
        printHashKey(HomeActivity.this);
    }

    /**
     * For each certificate the package is signed with, takes the "SHA" digest (SHA-1 in standard
     * providers) and Base64-encodes it with DEFAULT flags, which add a trailing line break, then
     * logs it at info level. Any failure, including a missing algorithm, is logged and swallowed,
     * so startup never fails here.
     */
    public void printHashKey(Context pContext) {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.i(HomeActivity.class.getSimpleName(), "printHashKey() Hash Key: " + hashKey);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(HomeActivity.class.getSimpleName(), "printHashKey()", e);
        } catch (Exception e) {
            Log.e(HomeActivity.class.getSimpleName(), "printHashKey()", e);
        }
    }

    /**
     * Looks up the views that the following setup steps use; the drawer and navigation views are
     * found later in onCreate.
     */
    private void initializeViews() {
        bottomTabLayout = findViewById(R.id.bottom_tab_layout);
        fab = findViewById(R.id.floatingActionButton);
        collapsingToolbar = findViewById(R.id.home_collapse_toolbar);
        snackBarLayout = findViewById(R.id.home_coordinator);
        homeToolbar = findViewById(R.id.home_toolbar);
    }

    /**
     * Builds the five bottom tabs; slot 2 has a transparent icon because the FAB sits over it.
     * Every selection pushes the old position through addToBouttompreviousTabs before it updates
     * previousPosition, and that is what lets onBackPressed step back.
     */
    public void initializeTabLayout() {

        bottomTabLayout.addTab(bottomTabLayout.newTab().setIcon(R.drawable.main_menu_offers_icon));
        bottomTabLayout.addTab(bottomTabLayout.newTab().setIcon(R.drawable.main_menu_products_icon));
        bottomTabLayout.addTab(bottomTabLayout.newTab().setIcon(R.drawable.bg_transparent_background));
        bottomTabLayout.addTab(bottomTabLayout.newTab().setIcon(R.drawable.main_menu_timeline_icon));
        bottomTabLayout.addTab(bottomTabLayout.newTab().setIcon(R.drawable.main_menu_user_icon));
        bottomTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (bottomTabLayout.getSelectedTabPosition() == 0) {
                    fabClickListenerCount = 0;
                    addToBouttompreviousTabs(previousPosition);
                    previousPosition = 0;
                    fab.setImageResource(R.drawable.main_menu_addphoto2_icon);
                    replaceTabLayoutFragments(new OffersFragment());
                    changeTitleBarName(getResources().getString(R.string.offers));
                } else if (bottomTabLayout.getSelectedTabPosition() == 1) {
                    fabClickListenerCount = 0;
                    addToBouttompreviousTabs(previousPosition);
                    previousPosition = 1;
                    fab.setImageResource(R.drawable.main_menu_addphoto2_icon);
                    replaceTabLayoutFragments(new ProductsFragment());
                    changeTitleBarName(getResources().getString(R.string.products));
                    // Tabs 1 to 4 wipe the drawer history; tab 0 keeps it, so back from the offers
                    // tab can still return to earlier drawer screens.
                    navPreviousTabs.clear();
                    navPreviousPosition = 0;

                } else if (bottomTabLayout.getSelectedTabPosition() == 2) {
                    // Slot 2 acts as a FAB press without resetting the counter. At 0 the click
                    // opens the new-post screen (tab 2 is already selected, so no second
                    // onTabSelected follows); at 1 it goes to onFabClickListener.
                    fab.performClick();
                    addToBouttompreviousTabs(previousPosition);
                    previousPosition = 2;
                    navPreviousTabs.clear();
                    navPreviousPosition = 0;
                } else if (bottomTabLayout.getSelectedTabPosition() == 3) {
                    fab.setImageResource(R.drawable.main_menu_addphoto2_icon);
                    fabClickListenerCount = 0;
                    addToBouttompreviousTabs(previousPosition);
                    previousPosition = 3;
                    changeTitleBarName(getResources().getString(R.string.timeline));
                    replaceTabLayoutFragments(new TimelineFragment());
                    navPreviousTabs.clear();
                    navPreviousPosition = 0;

                } else if (bottomTabLayout.getSelectedTabPosition() == 4) {
                    fabClickListenerCount = 0;
                    addToBouttompreviousTabs(previousPosition);
                    previousPosition = 4;
                    fab.setImageResource(R.drawable.main_menu_addphoto2_icon);
                    changeTitleBarName(getResources().getString(R.string.profile_screen_title));
                    navPreviousTabs.clear();
                    navPreviousPosition = 0;
                    if (user.getId() != -1) {
                        ProfileScreen profileScreen = new ProfileScreen();
                        Bundle bundle = new Bundle();
                        bundle.putString("userId2", id);
                        bundle.putString("parent", "home");
                        profileScreen.setArguments(bundle);
                        // ProfileScreen is added rather than replaced, so the previous fragment
                        // stays in the container beneath it; it receives the user's id and "home"
                        // as "parent".
                        getSupportFragmentManager().beginTransaction().add(R.id.home_activity_continar, profileScreen).commit();
                    } else {
                        Intent intent = new Intent(HomeActivity.this, MainActivity.class);
                        // Guests go to MainActivity in a new task; the clear-task flag removes
                        // this activity as well.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    /**
     * commitAllowingStateLoss lets tab switches run even after the activity state has been saved,
     * though such a change may be lost on restore. Nothing is put on the back stack, so back
     * navigation relies on the history lists instead.
     */
    public void replaceTabLayoutFragments(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_activity_continar, fragment).commitAllowingStateLoss();
    }

    /**
     * For screens that back should pop, such as edit profile; commit throws if it is called after
     * the activity state has been saved.
     */
    public void replaceTabLayoutFragmentsAddToBackStack(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_activity_continar, fragment).addToBackStack(null).commit();
    }

    public void changeTitleBarName(String title) {
        collapsingToolbar.setTitle(title);
    }

    /**
     * Handles back in priority order: close an open drawer, pop a screen flagged by
     * isAddNewTipPressed or isUpdteProfile, step back through bottom-tab history, then drawer
     * history, and only when both are empty apply press-twice-to-exit.
     */
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (isAddNewTipPressed) {
            // Pops once and clears the flag, so the next back press goes on to the later checks.
            getSupportFragmentManager().popBackStack();
            isAddNewTipPressed = false;
        } else if (isUpdteProfile) {
            // Undoes what the edit-profile header button set up: pops its back-stack entry,
            // restores the saved title and shows the bottom bar again. notificationItem is the menu item
            // assigned in onPrepareOptionsMenu.
            getSupportFragmentManager().popBackStack();
            isUpdteProfile = false;
            // invalidateOptionsMenu makes the framework prepare the menu again, and
            // onPrepareOptionsMenu then reassigns notificationItem and sets its visibility from
            // isHealthTips.
            notificationItem.setVisible(false);
            notificationItem.setIcon(R.drawable.bg_transparent_background);
            notificationItem.setEnabled(false);
            invalidateOptionsMenu();
            collapsingToolbar.setTitle(preTitle);
            showBottomTablayout();
        } else {
            if (previousTabs.size() > 0) {
                try {
                    // Selecting the saved tab runs onTabSelected at once, which appends the tab
                    // being left; the two removals drop that entry and the one just returned to.
                    // Example: at tab 3 with history [0, 1], back selects 1, the listener makes
                    // the list [0, 1, 3], and the removals leave [0]; the next back goes to 0 and
                    // leaves [].
                    int index = previousTabs.get(previousTabs.size() - 1);
                    bottomTabLayout.getTabAt(index).select();
                    previousTabs.remove(previousTabs.size() - 1);
                    if (previousTabs.size() > 0) {
                        previousTabs.remove(previousTabs.size() - 1);
                    }
                    return;
                } catch (Exception e) {
                    // If selecting fails, the exception is printed and handling falls through to
                    // the drawer history.
                    e.printStackTrace();
                }
            }
            if (navPreviousTabs.size() > 0) {
                System.out.println(navPreviousTabs);
                // Drawer history is replayed through onNavChange, which pushes nothing, and then
                // the entry is dropped. Example: choosing health tips and then videos from home
                // gives [0, 1]; back returns to health tips, leaving [0], and then to home,
                // leaving [].
                int index = navPreviousTabs.get(navPreviousTabs.size() - 1);
                navigationView.getMenu().getItem(index).setChecked(true);
                onNavChange(index);
                navPreviousTabs.remove(navPreviousTabs.size() - 1);
                System.out.println(navPreviousTabs);
            } else if (previousTabs.size() == 0 && navPreviousTabs.size() == 0) {
                // The first press only sets the flag and shows a toast, and the handler clears it
                // after 2000 ms, so only a second press inside that window reaches
                // super.onBackPressed and leaves.
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                    return;
                }
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, getResources().getString(R.string.back_massage), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    /**
     * Rebuilds a drawer screen from its position, 0 to 4 as stored in navPreviousPosition, without
     * touching either history list; onBackPressed uses it to replay drawer history. Only position
     * 0 shows the bottom bar, and values outside 0 to 4 do nothing.
     */
    public void onNavChange(int index) {
        switch (index) {
            case 0:
                fab.setImageResource(R.drawable.main_menu_addphoto2_icon);
                replaceTabLayoutFragments(new OffersFragment());
                changeTitleBarName(getResources().getString(R.string.offers));
                showBottomTablayout();
                // If tab 0 was not already selected, this also runs onTabSelected, which loads the
                // offers screen again and pushes the old tab position.
                bottomTabLayout.getTabAt(0).select();
                notificationItem.setVisible(true);
                isHealthTips = false;
                navPreviousPosition = 0;
                break;
            case 1:
                hideBottomTablayout();
                changeTitleBarName(getResources().getString(R.string.health_tips));
                replaceTabLayoutFragments(new HealthTipsFragment());
                isHealthTips = true;
                notificationItem.setVisible(true);
                navPreviousPosition = 1;
                hideBottomTablayout();

                break;
            case 2:
                hideBottomTablayout();
                changeTitleBarName(getResources().getString(R.string.checklist_screen_title));
                replaceTabLayoutFragments(new CheckListCategoryFragment());
                isHealthTips = false;
                notificationItem.setVisible(true);
                navPreviousPosition = 2;
                hideBottomTablayout();
                break;
            case 3:
                hideBottomTablayout();
                changeTitleBarName(getResources().getString(R.string.videos));
                MediaFragment fragment = new MediaFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", "video");
                fragment.setArguments(bundle);
                replaceTabLayoutFragments(fragment);
                hideBottomTablayout();
                isHealthTips = false;
                notificationItem.setVisible(true);
                navPreviousPosition = 3;
                break;
            case 4:
                hideBottomTablayout();

                changeTitleBarName(getResources().getString(R.string.photos));
                fragment = new MediaFragment();
                bundle = new Bundle();
                bundle.putString("type", "photo");
                fragment.setArguments(bundle);
                replaceTabLayoutFragments(fragment);
                isHealthTips = false;
                notificationItem.setVisible(true);
                hideBottomTablayout();

                navPreviousPosition = 4;
                break;
            default:
                break;
        }
    }

    /**
     * Appends a position after first removing any existing copy, so each position appears once and
     * the most recent is last; for example [0, 1, 3] with 1 becomes [0, 3, 1]. The equality test
     * unboxes the Integer, and remove(i) removes by int index, not by value.
     */
    public void addToBouttompreviousTabs(int bouttomid) {

        if (!previousTabs.contains(bouttomid)) {
            previousTabs.add(bouttomid);
        } else {
            for (int i = 0; i < previousTabs.size(); i++) {
                if (previousTabs.get(i) == bouttomid) {
                    previousTabs.remove(i);
                    }

            }
            previousTabs.add(bouttomid);

        }
    }

    /**
     * Applies the same rule to drawer positions: [0, 1, 3] with 0 becomes [1, 3, 0].
     */
    public void addNavPreviousTabs(int navTabId) {

        if (!navPreviousTabs.contains(navTabId)) {
            navPreviousTabs.add(navTabId);
        } else {
            for (int i = 0; i < navPreviousTabs.size(); i++) {
                if (navPreviousTabs.get(i) == navTabId) {
                    navPreviousTabs.remove(i);
                }
            }
            navPreviousTabs.add(navTabId);
        }
    }


    /**
     * Layout that this class and its callers use as the parent for custom error snackbars.
     */
    public CoordinatorLayout getSnackBarLayout() {
        return snackBarLayout;
    }


    public FloatingActionButton getFloatingActionButton() {
        return fab;
    }


    /**
     * Lets fragments set whether the next FAB click opens the new-post screen (0) or is forwarded
     * to the listener (1).
     */
    public void setfabClickListenerCount(int count) {
        fabClickListenerCount = count;
    }

    /**
     * Only one listener is held; a new call replaces the previous one, and it receives FAB clicks
     * while fabClickListenerCount is 1.
     */
    public void setOnFabClickListener(OnFabClickListener onFabClickListener) {
        this.onFabClickListener = onFabClickListener;
    }

    /**
     * Selects the given tab, which runs onTabSelected if the selection changes, and then always
     * shows the timeline screen and title whatever the index. The second select() hits an already
     * selected tab and so reaches only the empty onTabReselected.
     */
    public void changeSetSelectedTab(int index) {
        TabLayout.Tab tab = bottomTabLayout.getTabAt(index);
        tab.select();
        tab.select();
        replaceTabLayoutFragments(new TimelineFragment());
        changeTitleBarName(getString(R.string.timeline));
    }

    /**
     * The FAB and the tab bar are hidden together because the FAB sits over the bar's middle slot.
     */
    public void hideBottomTablayout() {
        fab.setVisibility(View.GONE);
        bottomTabLayout.setVisibility(View.GONE);
    }

    public void showBottomTablayout() {
        fab.setVisibility(View.VISIBLE);
        bottomTabLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Screen items push the current drawer position, set the new one and clear bottom-tab history,
     * so back walks only drawer history. About, contact, logout and language clear tab history but
     * push no drawer position. Check list and contact need a signed-in user. The drawer closes
     * whatever the item, and returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.nav_home:
                fab.setImageResource(R.drawable.main_menu_addphoto2_icon);
                replaceTabLayoutFragments(new OffersFragment());
                changeTitleBarName(getResources().getString(R.string.offers));
                showBottomTablayout();
                // Selecting tab 0 may run onTabSelected and push the old tab position; the clear a
                // few steps later empties previousTabs again.
                bottomTabLayout.getTabAt(0).select();
                isHealthTips = false;
                notificationItem.setVisible(true);
                addNavPreviousTabs(navPreviousPosition);
                navPreviousPosition = 0;
                previousTabs.clear();
                previousPosition = 0;
                break;
            case R.id.nav_health_tips:
                hideBottomTablayout();
                changeTitleBarName(getResources().getString(R.string.health_tips));
                replaceTabLayoutFragments(new HealthTipsFragment());
                isHealthTips = true;
                notificationItem.setVisible(true);
                addNavPreviousTabs(navPreviousPosition);
                navPreviousPosition = 1;
                previousTabs.clear();
                previousPosition = 0;
                break;
            case R.id.nav_check_list:
                if (user.getId() != -1) {
                    hideBottomTablayout();
                    changeTitleBarName(getResources().getString(R.string.checklist_screen_title));
                    replaceTabLayoutFragments(new CheckListCategoryFragment());
                    isHealthTips = false;
                    notificationItem.setVisible(true);
                    addNavPreviousTabs(navPreviousPosition);
                    navPreviousPosition = 2;
                    previousTabs.clear();
                    previousPosition = 0;
                } else {
                    Utilities.showCustomSnackBarError(this, getSnackBarLayout(), getString(R.string.err), getString(R.string.please_login), null, null);
                }
                break;
            case R.id.nav_video_gallary:
                hideBottomTablayout();
                changeTitleBarName(getResources().getString(R.string.videos));
                MediaFragment fragment = new MediaFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", "video");
                fragment.setArguments(bundle);
                replaceTabLayoutFragments(fragment);
                isHealthTips = false;
                notificationItem.setVisible(true);
                addNavPreviousTabs(navPreviousPosition);
                navPreviousPosition = 3;
                previousTabs.clear();
                previousPosition = 0;
                break;
            case R.id.nav_photo_gallary:
                hideBottomTablayout();

                changeTitleBarName(getResources().getString(R.string.photos));
                fragment = new MediaFragment();
                bundle = new Bundle();
                bundle.putString("type", "photo");
                fragment.setArguments(bundle);
                replaceTabLayoutFragments(fragment);
                isHealthTips = false;
                notificationItem.setVisible(true);
                addNavPreviousTabs(navPreviousPosition);
                navPreviousPosition = 4;
                previousTabs.clear();
                previousPosition = 0;
                break;

            case R.id.nav_about_us:
                isHealthTips = false;
                notificationItem.setVisible(false);
                previousTabs.clear();
                previousPosition = 0;
                Intent intent = new Intent(HomeActivity.this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_contact_us:
                // Contact checks the user freshly read from storage, while check list and logout
                // use the user cached in onCreate.
                if (Utilities.getUserFromSharedPreferences(HomeActivity.this).getId() != -1) {
                    isHealthTips = false;
                    notificationItem.setVisible(false);
                    previousTabs.clear();
                    previousPosition = 0;
                    intent = new Intent(HomeActivity.this, ContactUsActivity.class);
                    startActivity(intent);
                } else {
                    Utilities.showCustomSnackBarError(this, getSnackBarLayout(), getString(R.string.Sining_in_error), getString(R.string.Sining_in_error_massage), null, null);
                }
                break;
            case R.id.nav_logout:
                isHealthTips = false;
                notificationItem.setVisible(false);
                previousTabs.clear();
                previousPosition = 0;
                if (user.getId() != -1) {
                    // After the user confirms, starts MainActivity in a new task, logs out through
                    // LoginManager, clears the stored user and finishes; onFail leaves everything
                    // as it is. Guests skip the dialog and go straight to MainActivity.
                    Utilities.navHomeCustomDialogAlert(HomeActivity.this, R.string.logout_sure, new Utilities.dialogListener() {
                        @Override
                        public void onSuccess() {
                            Intent intent = new Intent(HomeActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            LoginManager.getInstance().logOut();
                            Utilities.clearUserFromSharedPreferences(HomeActivity.this);
                            HomeActivity.this.finish();
                        }

                        @Override
                        public void onFail() {

                        }
                    });
                } else {
                    Intent intent2 = new Intent(this, MainActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent2);
                }
                break;
            case R.id.nav_change_language:
                isHealthTips = false;
                notificationItem.setVisible(false);
                previousTabs.clear();
                previousPosition = 0;
                // Toggles between "en" and "ar": any current language other than "en" switches to
                // English. The new language is stored, the MONOSPACE default is paired with that
                // script's font file, and updateLanguage restarts through LanguageLoaderActivity;
                // LocaleUtil.setLocale runs after that call has already finished this activity.
                Utilities.navHomeCustomDialogAlert(HomeActivity.this, R.string.change_lang_alert, new Utilities.dialogListener() {
                    @Override
                    public void onSuccess() {
                        if (LocaleHelper.getLanguage(HomeActivity.this).equals("en")) {
                            Utilities.setLanguageToSharedPreferences(HomeActivity.this, "ar");
                            FontsOverride.setDefaultFont(HomeActivity.this.getApplicationContext(), "MONOSPACE", "NeoSansArabic.ttf");
                            updateLanguage("ar");
                            LocaleUtil.setLocale(HomeActivity.this, "ar");
                        } else {
                            Utilities.setLanguageToSharedPreferences(HomeActivity.this, "en");
                            FontsOverride.setDefaultFont(HomeActivity.this.getApplicationContext(), "MONOSPACE", "CarnasLight.otf");
                            updateLanguage("en");
                            LocaleUtil.setLocale(HomeActivity.this, "en");
                        }
                    }

                    @Override
                    public void onFail() {

                    }
                });

                break;
        }
        drawer.closeDrawer(Gravity.START);

        return true;
    }

    /**
     * Shows a progress dialog, waits 1000 ms, schedules SplashScreenActivity through AlarmManager
     * 10 ms ahead and ends the process with System.exit, so the alarm starts the app again in a
     * new process. FLAG_CANCEL_CURRENT replaces any pending intent already held under the same
     * request code.
     */
    public void restartApp() {
        final ProgressDialog progressDialog = new ProgressDialog(HomeActivity.this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage(getString(R.string.restating));
        progressDialog.show();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent mStartActivity = new Intent(HomeActivity.this, SplashScreenActivity.class);
                int mPendingIntentId = 123356;
                PendingIntent mPendingIntent = PendingIntent.getActivity(HomeActivity.this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) HomeActivity.this.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 10, mPendingIntent);
                System.exit(0);
            }
        }, 1000);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is swapped before any resources are read, so this activity's strings
        // and layouts are resolved through the context that LocaleUtil.onAttach returns.
        super.attachBaseContext(LocaleUtil.onAttach(newBase));
    }


    /**
     * notificationItem is assigned only here, and other methods read it to show or hide the notification
     * item. It is hidden while the health-tips screen is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, including after invalidateOptionsMenu, so the field
        // refers to the current menu's item.
        notificationItem = menu.findItem(R.id.action_notification);

        MenuItem menuItem = menu.findItem(R.id.action_about_settings);
        if (isHealthTips) {
            notificationItem.setVisible(false);
        } else {
            notificationItem.setVisible(true);
        }
        // The click listener is set again at each preparation, and opening notifications requires
        // a signed-in user. Returning false leaves the click unconsumed, so normal menu handling
        // continues.
        notificationItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (user != null && user.getId() != -1) {
                    Intent i = new Intent(HomeActivity.this, NotificationsActivity.class);
                    startActivity(i);
                } else {
                    Utilities.showCustomSnackBarError(HomeActivity.this, getSnackBarLayout(), getString(R.string.err), getString(R.string.please_login), null, null);
                }
                return false;
            }
        });
        // The about-settings item is hidden whenever the stored language is "ar"; nothing here
        // makes it visible again.
        if (Utilities.getLanguageFromSharedPreferences(getBaseContext()).equals("ar")) {
            menuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes are logged at error level under the tag "dev", whatever the request.
        Log.e("dev", "activityResult" + resultCode + ", requested " + requestCode);
        try {
            // For any result, wakes the offers screen's static location handler with message 0 if
            // one is set; errors are printed and ignored.
            if (OffersFragment.onLocationHandler != null)
                OffersFragment.onLocationHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the language, applies it through LocaleHelper, then starts LanguageLoaderActivity in
     * a new, cleared task and finishes this activity, so screens are created again under the new
     * locale.
     */
    void updateLanguage(String language) {
        Utilities.setLanguageToSharedPreferences(this, language);
        LocaleHelper.setLocale(this, language);
        Intent intent = new Intent(getApplicationContext(), LanguageLoaderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Implemented by a screen that wants the FAB's later clicks; it is registered through
     * setOnFabClickListener.
     */
    public interface OnFabClickListener {
        void onFabClick();
    }

}
