/*
 * Checks that a doctor and an article saved to the collections table appear in the two fragments
 * of ActivityMyFavorite, and that clicking each starts its page with the right index. The home
 * activity is opened and waited on until it has listed its doctors before the favourites are
 * seeded. Rows are located through predicates, since list order is not fixed, and the article page
 * is finally built to check its title.
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.calvatec.xkanjkan.fragments.FragmentMyDoctor;
import com.calvatec.xkanjkan.fragments.FragmentMyFavorite;
import com.calvatec.xkanjkan.fragments.FragmentSelf;
import com.star.item.ItemBannerInfo;
import com.star.item.ItemDoctorList;

import android.widget.ListView;
import java.util.function.Predicate;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** My favourites: the favourite doctors and articles, each opening its page. */
public class FavouritesTest extends SignedInBase {

	/**
	 * Appends a collection row with idx as a string; duplicates are not checked, so calling it
	 * twice adds two rows.
	 */
	static void favour(long user, String kind, long idx) {
		JSONObject c = new JSONObject();
		c.put("userIdx", user);
		c.put("kind", kind);
		c.put("idx", String.valueOf(idx));
		table("collections").add(c);
	}

	@Test
	public void favouriteDoctorsAndArticlesOpenTheirPagesAfterTheFirstHome() {
		ActivityMainTabs tabs = startSignedIn("13800000001");
		// the first home has listed the online doctors before
		ActivityMain home = open(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class), ActivityMain.class);
		// Favourites are seeded only after the home list has loaded.
		waitUntil(() -> !home.arrayMProduct.isEmpty());
		favour(1, "10", 3);
		favour(1, "article", 3);
		fragment(tabs, FragmentSelf.class).getView().findViewById(R.id.lytFavorite).performClick();
		ActivityMyFavorite mine = open(tabs, ActivityMyFavorite.class);

		ListView doctors = MyServiceTest.list(fragment(mine, FragmentMyDoctor.class));
		Predicate<Object> doctor3 = o -> o instanceof ItemDoctorList && ((ItemDoctorList) o).getDoctorIdx() == 3;
		waitUntil(() -> position(doctors, doctor3) >= 0);
		// Clicks by adapter position with a null view; next() returns the intent just started.
		doctors.performItemClick(null, position(doctors, doctor3), 0);
		Intent page = next(mine);
		assertEquals(ActivityServiceIntro.class.getName(), page.getComponent().getClassName());
		assertEquals("3", page.getStringExtra("doctorIdx"));

		ListView articles = MyServiceTest.list(fragment(mine, FragmentMyFavorite.class));
		Predicate<Object> article3 = o -> o instanceof ItemBannerInfo && ((ItemBannerInfo) o).getArticleIdx() == 3;
		waitUntil(() -> position(articles, article3) >= 0);
		articles.performItemClick(null, position(articles, article3), 0);
		Intent article = next(mine);
		// The article travels as a Serializable "data" extra; building the detail from that intent
		// shows its title.
		assertEquals(3, ((ItemBannerInfo) article.getSerializableExtra("data")).getArticleIdx());
		ActivityGeneralDetail detail = open(article, ActivityGeneralDetail.class);
		assertEquals("健康饮食十条", text(detail, R.id.tvTitle));
	}
}
