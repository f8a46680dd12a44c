package co.zensaria.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import co.zensaria.R;
import co.zensaria.model.Stripe;
import co.zensaria.stripe.StripeDefinitionsFactory;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import shared.L;

/**
 * Opens the ORMLite database holding the stripe table and upgrades older schemas step by step.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	// name of the database file
	private static final String DATABASE_NAME = "rss.db";
	// any time you make changes to your database objects, you may have to
	// increase the database version
	private static final int DATABASE_VERSION = 4;

	private Dao<Stripe, Integer> stripeDao;

	public DatabaseHelper(Context context) {
		// Passes the prebuilt table configuration resource, so ORMLite builds DAOs from that file
		// instead of reading annotations at runtime.
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
	}

	/**
	 * Fresh installs get the table built from the current Stripe class, so every column the
	 * upgrade steps add must also exist there.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			/**
			 * creates the table the first time we use the database
			 */
			TableUtils.createTable(connectionSource, Stripe.class);
		} catch (SQLException e) {
			L.e("Unable to create datbases");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVer, int newVer) {
		try {
			// The blocks add up: upgrading from version 1 runs all three in order. A new schema
			// change needs a higher DATABASE_VERSION and another "oldVer <" block.
			if (oldVer < 2) {
				String defaultLayoutName = StripeDefinitionsFactory.StripeLayout.TRIPLE_SQUARE_VERTICAL.name();
				getStripeDao().executeRaw("ALTER TABLE 'stripe' ADD COLUMN stripeLayout INTEGER DEFAULT "+defaultLayoutName+";");
			}
			if (oldVer < 3) {
				getStripeDao().executeRaw("ALTER TABLE 'stripe' ADD COLUMN frameSize INTEGER DEFAULT 0;");
				getStripeDao().executeRaw("ALTER TABLE 'stripe' ADD COLUMN frameColor INTEGER DEFAULT 0;");
				getStripeDao().executeRaw("ALTER TABLE 'stripe' ADD COLUMN posterizeLevel INTEGER DEFAULT 0;");
			}
			if (oldVer < 4) {
				getStripeDao().executeRaw("ALTER TABLE 'stripe' ADD COLUMN venueId TEXT DEFAULT NULL;");
				getStripeDao().executeRaw("ALTER TABLE 'stripe' ADD COLUMN venueName TEXT DEFAULT NULL;");
			}
		} catch (SQLException e) {
			L.e("Failed to upgrade database.");
			// Undoes the whole upgrade and keeps the old version, so the next open tries again.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the Database Access Object (DAO) for the Stripe class. It
	 * will create it or just give the cached value.
	 * 
	 * @throws SQLException
	 */
	public Dao<Stripe, Integer> getStripeDao() throws SQLException {
		// The first call creates the DAO. Later calls return the same instance.
		if (stripeDao == null) {
			stripeDao = getDao(Stripe.class);
		}
		return stripeDao;
	}
}
