/*
 * Lets the user pick a route for a customers screen from a radio list of stored routes plus two
 * built entries, one labelled from label_folder_all and one from actual_route. Routes are loaded
 * from the route DAO, the two built routes are added with fixed system IDs, and the whole list is
 * sorted by system ID. The route passed under Route_Object starts checked. Checking a route pops
 * this screen and hands the route to the target FragmentCustomers on a new thread, and pressing
 * back only refreshes that screen's title.
 */
package com.belvira.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvira.R;
import com.belvira.dao.Route;
import com.belvira.db.DBManager;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FragmentRoute extends MyFragment {
    /**
     * System IDs used only by the two routes the factory methods below build. They are public so
     * other classes can recognise those routes by ID.
     */
    public static String idRouteAll = "-777";
    public static String idRouteActual = "-778";

    private View view;
    private RadioGroup routesListRadioGroup;
    private List<Route> routes;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.activity_routes, container, false);

        // Arguments are optional: with no bundle or no Route_Object, no radio starts checked.
        Route selected_route = null;
        final Bundle bundle = getArguments();
        if (bundle != null) {
            Serializable obj = bundle.getSerializable("Route_Object");
            if (obj != null) {
                selected_route = (Route) obj;
            }
        }

        routesListRadioGroup = ((RadioGroup) view.findViewById(R.id.list_routes));
        routes = DBManager.getInstance().getDefaultSession().getRouteDao().loadAll();
        // The built routes are inserted first, but the sort below then reorders them with the
        // rest. Between the two, "-777" sorts before "-778".
        routes.add(0, createAllRoute());
        routes.add(1, createRouteActual());

        // System IDs are compared as strings, not numbers, so "10" sorts before "9". Every route
        // must have a non-null system ID.
        Collections.sort(routes, new Comparator<Route>() {
            @Override
            public int compare(Route lhs, Route rhs) {
                return lhs.getSystemID().compareTo(rhs.getSystemID());
            }
        });

        for (Route route : routes) {
            RadioButton radio = ((RadioButton) inflater.inflate(R.layout.list_row_radio_route, routesListRadioGroup, false));
            radio.setText(route.getName());
            radio.setTag(route);

            final View divider = new View(activity);
            divider.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
            divider.setBackgroundColor(getResources().getColor(
                    R.color.default_border_color));

            routesListRadioGroup.addView(radio);
            routesListRadioGroup.addView(divider);

            // Matches by system ID, so a passed built route with ID -777 or -778 checks the
            // freshly created entry.
            if (selected_route != null && route.getSystemID().equals(selected_route.getSystemID())) {
                radio.setChecked(true);
            }

        }

        routesListRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Ignores callbacks where no radio is checked.
                if (routesListRadioGroup.getCheckedRadioButtonId() != -1) {
                    Route route = ((Route) routesListRadioGroup.findViewById(checkedId).getTag());
                    Runnable finishRunner = new Runnable() {
                        @Override
                        public void run() {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    };
                    // The pop is posted to the UI thread, and setRoute runs on a separate thread
                    // started next.
                    activity.runOnUiThread(finishRunner);
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The route is passed only when a target fragment is set.
                            FragmentCustomers customersFragment = (FragmentCustomers) getTargetFragment();
                            if (customersFragment != null) {
                                customersFragment.setRoute(route);
                            }
                        }
                    }).start();
                }
            }
        });
        return view;
    }

    @Override
    public boolean onBackPressed() {
        // Refreshes the customers screen's title only when the target is a FragmentCustomers, and
        // returns true in every case.
        if (getTargetFragment() != null) {
            FragmentCustomers customersFragment;
            if (getTargetFragment() instanceof FragmentCustomers) {
                customersFragment = (FragmentCustomers) getTargetFragment();
                customersFragment.setTitle();
            }
        }
        return true;
    }

    /**
     * Builds an unsaved route with ID idRouteAll, owned by the current manager and named from
     * label_folder_all, with equal created and updated times. MainActivity.getInstance and its
     * manager must be non-null.
     */
    public static Route createAllRoute() {
        Route route = new Route();
        route.setCreatedAt(new Date());
        route.setManager(MainActivity.getInstance().getManager());
        route.setManager_fID(route.getManager().getSystemID());
        String label_folder_all = MainActivity.getInstance().getResources().getString(R.string.label_folder_all);
        route.setName(label_folder_all);
        route.setSystemID(idRouteAll);
        route.setUpdatedAt(route.getCreatedAt());
        return route;
    }

    /**
     * Same as createAllRoute, but with ID idRouteActual and the actual_route name.
     */
    public static Route createRouteActual() {
        Route route = new Route();
        route.setCreatedAt(new Date());
        route.setManager(MainActivity.getInstance().getManager());
        route.setManager_fID(route.getManager().getSystemID());
        String actual_route = MainActivity.getInstance().getResources().getString(R.string.actual_route);
        route.setName(actual_route);
        route.setSystemID(idRouteActual);
        route.setUpdatedAt(route.getCreatedAt());
        return route;
    }

    @Override
    public void onResume() {

        setTitle();
        super.onResume();
    }

    @Override
    public void repaint() {
    }

    @Override
    public void action_save() {
    }

    @Override
    public void action_delete() {
    }

    @Override
    public void setTitle() {
        activity.setTitle(getActivity().getResources().getString(
                R.string.title_routes));
    }
}
