package app.bluetooth.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flipview.FlipView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.data.SummaryData;
import app.util.UiUtils;
import pl.zalravik.micmobile.App;
import pl.zalravik.micmobile.R;

/**
 * Lists clients to pick for download. The selection and a bank name go to a ResultListener: the
 * target fragment, else the host activity.
 */
public class CustomerPickerDialogFragment extends BluetoothFragment {

	private static final String tag2 = CustomerPickerDialogFragment.class.getSimpleName();

	private Button downloadButton;
	private AlertDialog dialog;
	private ProgressBar progressBar;
	private View selectAllLayout;
	private FlipView selectAllMarker;
	private SummaryData tree;
	private ResultListener listener;
	/**
	 * Fixed when the fragment is created, so the hint and the fallback name on confirm carry the
	 * same timestamp.
	 */
	private final Date date = new Date();
	private final List<f2.a_2> clients = new ArrayList<>();
	private ClientAdapter adapter;
	private RecyclerView clientsRecycler;
	private boolean dirty;
	private TextInputEditText bankNameInput;

	/**
	 * Fills R.string.package_name with an eight-digit yyyyMMdd date and a six-digit HHmmss time,
	 * formatted in the default locale.
	 */
	private String buildFileName(final Date date) {
		final SimpleDateFormat dateInFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		final SimpleDateFormat timeInFormat = new SimpleDateFormat("HHmmss", Locale.getDefault());
		return D().getString(R.string.package_name, dateInFormat.format(date), timeInFormat.format(date));
	}

	private FlipView.OnFlippingListener flipListener = new FlipView.OnFlippingListener() {
		@Override
		public void onFlipped(final FlipView flipView, final boolean checked) {
			selectAll(checked);
		}
	};


	/**
	 * T must be a Fragment implementing ResultListener. It becomes the target fragment and is
	 * later taken as the listener.
	 */
	public static <T extends Fragment & ResultListener> void showDialog(final AppCompatActivity appCompatActivity,
																		final T targetFragment,
																		final SummaryData tree,
																		final List<Client> clients) {
		Fragment f = new CustomerPickerDialogFragment();
		final Bundle args = new Bundle();

		// putParcelableArrayList needs an ArrayList, so any List is copied first.
		ArrayList<Client> clientsList = new ArrayList<Client>(clients);
		args.putParcelableArrayList("list_clients", clientsList);
		args.putSerializable("tree_root", tree);

		f.L1(args);
		f.setTargetFragment(targetFragment, 0);

		FragmentTransaction ft = appCompatActivity.B().l();
		ft.add(f, "BTCustomerPickerDialogFragment");
		ft.j();
	}

	@Override
	public void D0(Bundle savedInstanceState) {
		super.D0(savedInstanceState);
		this.tree = (SummaryData) B().getSerializable("tree_root");
		List<Client> clients = B().getParcelableArrayList("list_clients");

		// These meter models carry a client code and are downloaded without a tree
		String model = App.getToken();
		// These three models are tested again on confirm. Both checks must stay in step, or items
		// with codes would go through the tree path, or the reverse.
		if("MIC-15k1".equals(model) || "MIC-5010".equals(model) || "MIC-5005".equals(model)) {
			for (Client client : clients) {
				// extra becomes the item code. It is shown as the icon text and returned by
				// toClient.
				this.clients.add(new ClientItem(client.getClientId(), client.getName(), client.getExtra()));
			}
		} else {
			for (Client client : clients) {
				this.clients.add(new ClientItem(client.getClientId(), client.getName()));
			}
		}

		// A target fragment wins over the activity. If the chosen one does not implement
		// ResultListener, creation fails with ClassCastException.
		try {
			if (f0() != null) {
				this.listener = (ResultListener) f0();
			} else if (w() instanceof ResultListener) {
				this.listener = (ResultListener) w();
			} else {
				throw new ClassCastException("Activity must implement " + ResultListener.class.getSimpleName());
			}
		} catch (ClassCastException e) {
			throw new ClassCastException("Calling Fragment or Activity must implement " + ResultListener.class.getSimpleName());
		}
	}

	@Override
	public void I0() {
		super.I0();
	}

	/**
	 * Also runs before the adapter exists, and keeps the button disabled then.
	 */
	private void updateButtonState() {
		if (adapter != null) {
			this.downloadButton.setEnabled(adapter.M() != 0);
		} else {
			this.downloadButton.setEnabled(false);
		}
	}

	private void selectAll(final boolean flip) {
		if (flip) {
			adapter.S();
		} else {
			adapter.J();
		}
	}

	@Override
	public Dialog j2(final Bundle savedInstanceState) {

		LayoutInflater inflater = (LayoutInflater) w().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.dialog_bt_customer_list, null);

		final Dialog dialog = this.dialog = new AlertDialog.Builder(w()).d(true).n(R.string.button_download_data).p(v)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				}).h(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// Only cancel releases the service; confirming leaves it in place.
						releaseService();
					}
				}).l(R.string.dialog_button_download, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						final List<Client> clients = new ArrayList<Client>();
						for (final Integer selected : adapter.N()) {
							clients.add(((ClientItem) adapter.o1(selected)).toClient());
						}
						if (listener == null) {
							Log.e(tag2, "Results listener is not set!!!!!");
						} else {
							dirty = false;
							String bankName = buildFileName(date);
							// The typed name wins only when non-empty. A whitespace-only name
							// still passes TextUtils.isEmpty and is used.
							if(bankNameInput.getText() != null && !TextUtils.isEmpty(bankNameInput.getText().toString())) {
								bankName = bankNameInput.getText().toString();
							}
							String model = App.getToken();
							if("MIC-15k1".equals(model) || "MIC-5010".equals(model) || "MIC-5005".equals(model)) {
								listener.onSelectionConfirmed(clients, bankName);
							} else {
								listener.onSelectionConfirmedWithTree(clients, tree, bankName);
							}
						}
						// Dismissed whether or not a listener was set, so a missing listener drops
						// the selection silently.
						CustomerPickerDialogFragment.this.dialog.dismiss();
					}
				}).a();

		// Views, the button and the adapter are set up only when the dialog shows. Until then
		// adapter is null and updateButtonState disables the button.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialogInterface) {
				CustomerPickerDialogFragment.this.dialog.setCanceledOnTouchOutside(false);
				progressBar = (ProgressBar) v.findViewById(R.id.reading_data_progressbar);
				selectAllLayout = v.findViewById(R.id.select_all_layout);
				selectAllMarker = (FlipView) v.findViewById(R.id.select_all_marker);
				selectAllLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						selectAllMarker.performClick();
					}
				});
				selectAllMarker.setOnFlippingListener(flipListener);

				bankNameInput = (TextInputEditText)v.findViewById(R.id.bank_name);
				bankNameInput.setHint(buildFileName(date));

				// Must be assigned before updateButtonState below, which dereferences it.
				downloadButton = CustomerPickerDialogFragment.this.dialog.m(-1);

				clientsRecycler = (RecyclerView) v.findViewById(R.id.clients_recycler);

				adapter = new ClientAdapter(clients, new ClientItemListener());
				updateButtonState();

				progressBar.setVisibility(View.GONE);

				clientsRecycler.setLayoutManager(new SmoothScrollLinearLayoutManager(w()));
				clientsRecycler.setAdapter(adapter);
				clientsRecycler.setHasFixedSize(true);
				clientsRecycler.setItemAnimator(new DefaultItemAnimator());

				adapter.q2(false).p2(false).u2(false).T(2);
			}
		});
		return dialog;
	}

	public interface ResultListener {

		void onSelectionConfirmed(final List<Client> clients, final String bankName);

		void onSelectionConfirmedWithTree(final List<Client> clients, final SummaryData tree, final String bankName);
	}

	private class ClientItemListener implements c2.b_2.o_2, c2.b_2.p_2, c2.b_2.t_2 {

		@Override
		public boolean m(final int position) {
			return false;
		}

		@Override
		public void k(final int position) {
		}

		@Override
		public void a(final int position) {
			// The select-all row is hidden when the callback reports zero or less, and shown
			// otherwise.
			if(position > 0) {
				selectAllLayout.setVisibility(View.VISIBLE);
			} else {
				selectAllLayout.setVisibility(View.GONE);
			}
			updateButtonState();
		}
	}

	/**
	 * The parcel order is name, clientId, extra. The Parcel constructor must read in exactly this
	 * order.
	 */
	public static class Client implements Parcelable, Serializable {
		private final int clientId;
		private final String name;
		private final String extra;

		public int getClientId() {
			return clientId;
		}

		public String getExtra() {
			return extra;
		}

		public String getName() {
			return name;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.name);
			dest.writeInt(this.clientId);
			dest.writeString(this.extra);
		}

		public Client(final int clientId, final String name) {
			this.clientId = clientId;
			this.name = name;
			this.extra = null;
		}

		public Client(final int clientId, final String name, final String extra) {
			this.clientId = clientId;
			this.name = name;
			this.extra = extra;
		}

		protected Client(Parcel in) {
			this.name = in.readString();
			this.clientId = in.readInt();
			this.extra = in.readString();
		}

		public static final Creator<Client> CREATOR = new Creator<Client>() {
			@Override
			public Client createFromParcel(Parcel source) {
				return new Client(source);
			}

			@Override
			public Client[] newArray(int size) {
				return new Client[size];
			}
		};
	}

	public class ClientItem extends f2.a_2<ClientViewHolder> {

		private int clientId;
		private String name;
		private String code;

		private ClientItem(final int clientId, final String name) {
			this.clientId = clientId;
			this.name = name;
			this.code = null;
			h(false);
			r(false);
			p(true);
		}

		private ClientItem(final int clientId, final String name, final String code) {
			this.clientId = clientId;
			this.name = name;
			this.code = code;
			h(false);
			r(false);
			p(true);
		}

		@Override
		public int d() {
			return R.layout.partial_item_customer_list;
		}

		@Override
		public ClientViewHolder q(final c2.b_2 adapter, final LayoutInflater inflater, final ViewGroup parent) {
			return new ClientViewHolder(inflater.inflate(d(), parent, false), adapter);
		}

		/**
		 * Equality and hash use clientId only, so items with the same id but different names or
		 * codes count as equal.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof ClientItem) {
				ClientItem inItem = (ClientItem) o;
				return this.clientId == inItem.clientId;
			} else {
				return false;
			}
		}

		@Override
		public int hashCode() {
			return clientId;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void j(final c2.b_2 adapter, final ClientViewHolder holder, final int position, final List payloads) {
			Context context = holder.d.getContext();
			// Backgrounds are rebuilt only on a full bind. Partial binds with payloads keep the
			// existing ones.
			if (payloads.size() == 0) {
				final Drawable bg = g2.a_2.d(Color.WHITE, Color.parseColor("#dddddd"), g2.a_2.a(context));
				g2.a_2.f(holder.d, bg);
				g2.a_2.f(holder.frontView, bg);
			}

			final ClientItem clientItem = (ClientItem) adapter.o1(position);
			final Bitmap iconBitmap;
			// With a code, the icon shows the code. Otherwise it shows the name's first letter in
			// upper case. An empty name gives a blank icon and the untitled label.
			if (getCode() != null) {
				iconBitmap = UiUtils.createTextBitmap(clientItem.code);
				holder.nameView.setText(getName());
			} else if (TextUtils.isEmpty(clientItem.name)) {
				iconBitmap = UiUtils.createTextBitmap(" ");
				holder.nameView.setText(R.string.untitled);
			} else {
				iconBitmap = UiUtils.createTextBitmap(clientItem.name.substring(0, 1).toUpperCase());
				holder.nameView.setText(getName());
			}
			holder.marker.setFrontImageBitmap(iconBitmap);
			holder.marker.w(0, androidx.core.content.res.ResourcesCompat.c(context.getResources(), R.color.cobalt, null));

			holder.marker.q(adapter.P(position));
		}

		public Client toClient() {
			return new Client(clientId, name, code);
		}

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}
	}

	private final class ClientViewHolder
			extends i2.b_2 {

		private final TextView nameView;
		private final FlipView marker;
		private View frontView;

		ClientViewHolder(final View view, final c2.b_2 adapter) {
			super(view, adapter);
			nameView = (TextView) view.findViewById(R.id.item_customer_name);
			marker = (FlipView) view.findViewById(R.id.item_marker);

			marker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(ClientViewHolder.this.y.v0 != null) {
						ClientViewHolder.this.y.v0.k(ClientViewHolder.this.q());
						ClientViewHolder.this.y.V(ClientViewHolder.this.q());
						Log.e("ZZZ", "4 A:" + ClientViewHolder.this.y.M() + " " + ClientViewHolder.this.y.i());
						a0();
					}
				}
			});

			frontView = view.findViewById(R.id.front_view);
		}

		@Override
		protected boolean Y() {
			return false;
		}

		@Override
		protected boolean Z() {
			return false;
		}

		@Override
		public void a0() {
			super.a0();
			Log.e("ZZZ", "0 A:" + y.M() + " "+y.i());
			final boolean selected = y.P(q());
			marker.n(selected);
			if (selectAllMarker.u() && !selected) {
				Log.e("ZZZ", "1 A:" + y.M() + " "+y.i()+ " "+selectAllMarker.u()+ " "+selected);
				// Posted with a 100 ms delay on the marker rather than changed inside this bind
				// pass.
				selectAllMarker.postDelayed(new Runnable() {
					@Override
					public void run() {
						selectAllMarker.q(false);
					}
				}, 100);
			}
			updateButtonState();
		}

		@Override
		public View d() {
			return frontView;
		}

		@Override
		public float W() {
			return UiUtils.dpToPx(d.getContext(), 4);
		}

		@Override
		public void onClick(final View view) {
			Log.e("ZZZ", "2  " + y.M() + " " + y.i());
			if(y.v0 != null) {
				Log.e("ZZZ", "2A " + y.M() + " " + y.i());
				y.v0.k(q());
				y.V(q());
				a0();
			}
			super.onClick(view);
		}


		@Override
		public boolean onLongClick(final View view) {
			Log.e("ZZZ", "2B:" + y.M() + " " + y.i());
			y.V(q());
			return super.onLongClick(view);
		}

	}

	public static class ClientAdapter extends c2.b_2<f2.a_2> {

		public ClientAdapter(List<f2.a_2> items, Object listeners) {
			super(items, listeners, true);
		}

		@Override
		public String f(int position) {
			// Positions before t1().size() give "Top", and the last s1().size() positions give
			// "Bottom". Others shift down by t1().size() + 1: with t1() of size 2, position 5 is
			// passed on as 2.
			if (position < t1().size()) {
				return "Top";
			} else if (position >= i() - s1().size()) {
				return "Bottom";
			} else {
				position = position - (t1().size() + 1);
				return super.f(position);
			}
		}

	}

}
