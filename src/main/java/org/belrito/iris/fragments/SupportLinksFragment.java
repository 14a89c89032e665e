/*
 * Lists the configuration's support links and routes a tapped one through the home screen. The
 * links and their titles are built in the same loop and order, so one list position indexes both
 * the adapter's titles and the links field. Nothing is listed when the configuration or its link
 * set is missing, or when the set is not enabled; the empty text shows instead.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.LinkBean;
import com.momentum.mobility.connect.and.R;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The support links (side menu, for a link set that is not "direct"): the enabled links of the
 * configuration by title. A tap opens the link the way the side menu opens a direct link: links
 * for the main view ("main", "csw") there, any other with the user's details filled in.
 */
public class SupportLinksFragment extends BaseFragment {
    public static final String TAG = "SupportLinksFragment";

    private final List<LinkBean.Link> links = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support_links, container, false);
        ScreenViews.showTitle(view, R.string.support_links);
        ScreenViews.applyBranding(view);
        ListView list = view.findViewById(R.id.list);
        // The empty view shows while the adapter has no titles.
        list.setEmptyView(view.findViewById(R.id.empty_text));
        List<String> titles = new ArrayList<>();
        ConfigDetailsBean config = AppUtils.getConfigDetails();
        LinkBean linkBean = config != null ? config.getLinkBean() : null;
        if (linkBean != null && linkBean.isEnabled()) {
            for (LinkBean.Link link : linkBean.getLinks()) {
                // Links without a URL are dropped; a link without a title shows its URL instead.
                if (link.isEnabled() && !TextUtils.isEmpty(link.getUrl())) {
                    links.add(link);
                    titles.add(TextUtils.isEmpty(link.getTitle()) ? link.getUrl() : link.getTitle());
                }
            }
        }
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, item, position, id) -> openLink(links.get(position)));
        return view;
    }

    private void openLink(LinkBean.Link link) {
        // Outside the home screen a tap does nothing.
        if (!(getActivity() instanceof HomeScreenActivity)) {
            return;
        }
        HomeScreenActivity home = (HomeScreenActivity) getActivity();
        String target = link.getTarget();
        // Case is ignored here; a link with no target goes to the other branch, like any other
        // target.
        if (target != null && (target.equalsIgnoreCase("main") || target.equalsIgnoreCase("csw"))) {
            home.openLinkInMainView(link);
        } else {
            home.fetchContactDetails(link, true, true);
        }
    }
}
