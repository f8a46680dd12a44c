/*
 * Reads completed stripes through the ORMLite DAO. Each public query keeps only rows that have a
 * creationDate and sorts them newest first. It then passes its builder to runStripeQuery, which
 * runs it and filters out stripes whose image file is gone.
 */
package co.zensaria.data;

import co.zensaria.model.Stripe;
import co.zensaria.util.IOHelper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class StripeQueryHelper {
	
	public static List<Stripe> getCompletedStripesOrdered(Dao<Stripe, Integer> stripeDao) throws SQLException {
		QueryBuilder<Stripe, Integer> queryBuilder = stripeDao.queryBuilder();
		// The false argument sorts descending, so the most recently created stripe comes first.
		queryBuilder.orderBy("creationDate", false);
		queryBuilder.where().isNotNull("creationDate");
		return runStripeQuery(queryBuilder, true);
	}
	
	public static List<Stripe> getCompletedStripesForVenue(Dao<Stripe, Integer> stripeDao, String venueId) throws SQLException {
		QueryBuilder<Stripe, Integer> queryBuilder = stripeDao.queryBuilder();
		queryBuilder.orderBy("creationDate", false);
		// The and() makes both conditions apply at once: the stripe must have a creationDate and
		// match the given venueId.
		queryBuilder.where()
			.isNotNull("creationDate")
			.and()
			.eq("venueId", venueId);
		return runStripeQuery(queryBuilder, true);
	}

	/**
	 * Runs the query in the database, then, when completedOnly is set, walks the list with an
	 * explicit iterator, because removing from a list inside a for-each loop throws
	 * ConcurrentModificationException.
	 */
	private static List<Stripe> runStripeQuery(QueryBuilder<Stripe, Integer> queryBuilder, boolean completedOnly) throws SQLException {
		List<Stripe> stripes = queryBuilder.query();
		if (completedOnly) {
			// drop stripes whose image file no longer exists
			Iterator<Stripe> iter = stripes.iterator();
			while (iter.hasNext()) {
				if (!IOHelper.fileExists(iter.next().getStripeImageUri().getPath())) {
					iter.remove();
				}
			}
		}
		return stripes;
	}
}
