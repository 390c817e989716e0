/*
 * Shows a dialog that lists clients with multi-selection and an optional name field, then hands
 * the chosen clients and that name to a ResultListener. showDialog puts the clients and a
 * SummaryData tree into the fragment arguments. onCreate turns them into ClientItem rows (with a
 * code for three meter models) and resolves the listener from the target fragment or the activity.
 * The list, adapter, input and download button are wired only in the dialog's OnShowListener, so
 * those fields stay null until the dialog is shown. The positive button converts the selected rows
 * back into Client objects and calls one of the two listener methods, chosen by the same model
 * check.
 */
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

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.SelectableAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.utils.DrawableUtils;
import eu.davidea.viewholders.FlexibleViewHolder;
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

public class CustomerPickerDialogFragment extends BluetoothFragment {

	private static final String TAG = CustomerPickerDialogFragment.class.getSimpleName();

	private Button downloadButton;
	private AlertDialog dialog;
	private ProgressBar progressBar;
	private View selectAllLayout;
	private FlipView selectAllMarker;
	/**
	 * Deserialized from the arguments and passed on unchanged to onSelectionConfirmedWithTree.
	 */
	private SummaryData tree;
	private ResultListener listener;
	/**
	 * Fixed when the fragment is created, so the input's hint and the default name given on
	 * confirm carry the same timestamp.
	 */
	private final Date date = new Date();
	/**
	 * Filled once in onCreate and shared with the adapter as its item list. Every entry is a
	 * ClientItem, which the confirm handler relies on when it casts.
	 */
	private final List<AbstractFlexibleItem> clients = new ArrayList<>();
	private ClientAdapter adapter;
	private RecyclerView clientsRecycler;
	private boolean dirty;
	private TextInputEditText bankNameInput;

	/**
	 * Fills the package_name string's two arguments with the date as yyyyMMdd and the time as
	 * HHmmss in the default locale; a time of 14:05:03 gives "140503".
	 */
	private String buildFileName(final Date date) {
		final SimpleDateFormat dateInFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		final SimpleDateFormat timeInFormat = new SimpleDateFormat("HHmmss", Locale.getDefault());
		return requireContext().getString(R.string.package_name, dateInFormat.format(date), timeInFormat.format(date));
	}

	/**
	 * Flipping the select-all marker selects or clears every row through selectAll.
	 */
	private FlipView.OnFlippingListener flipListener = new FlipView.OnFlippingListener() {
		@Override
		public void onFlipped(final FlipView flipView, final boolean checked) {
			selectAll(checked);
		}
	};


	/**
	 * The bound on T makes the target both a Fragment and a ResultListener. The clients are copied
	 * into an ArrayList because putParcelableArrayList takes that type. The fragment is added by
	 * tag with no container, so it appears only as a dialog.
	 */
	public static <T extends Fragment & ResultListener> void showDialog(final AppCompatActivity appCompatActivity,
																		final T targetFragment,
																		final SummaryData tree,
																		final List<Client> clients) {
		Fragment f = new CustomerPickerDialogFragment();
		final Bundle args = new Bundle();

		ArrayList<Client> clientsList = new ArrayList<Client>(clients);
		args.putParcelableArrayList("list_clients", clientsList);
		args.putSerializable("tree_root", tree);

		f.setArguments(args);
		f.setTargetFragment(targetFragment, 0);

		FragmentTransaction ft = appCompatActivity.getSupportFragmentManager().beginTransaction();
		ft.add(f, "BTCustomerPickerDialogFragment");
		ft.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the arguments set by showDialog; without them getArguments() returns null and
		// this throws.
		this.tree = (SummaryData) getArguments().getSerializable("tree_root");
		List<Client> clients = getArguments().getParcelableArrayList("list_clients");

		// These meter models carry a client code and are downloaded without a tree
		String model = App.getDeviceModel();
		if("MIC-15k1".equals(model) || "MIC-5010".equals(model) || "MIC-5005".equals(model)) {
			for (Client client : clients) {
				this.clients.add(new ClientItem(client.getClientId(), client.getName(), client.getExtra()));
			}
		} else {
			for (Client client : clients) {
				this.clients.add(new ClientItem(client.getClientId(), client.getName()));
			}
		}

		// Prefers the target fragment and falls back to the activity. Any ClassCastException,
		// including a failed cast of the target, is rethrown with one shared message.
		try {
			if (getTargetFragment() != null) {
				this.listener = (ResultListener) getTargetFragment();
			} else if (getActivity() instanceof ResultListener) {
				this.listener = (ResultListener) getActivity();
			} else {
				throw new ClassCastException("Activity must implement " + ResultListener.class.getSimpleName());
			}
		} catch (ClassCastException e) {
			throw new ClassCastException("Calling Fragment or Activity must implement " + ResultListener.class.getSimpleName());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Needs downloadButton to be set, which happens only in onShow. The button is enabled only
	 * while at least one row is selected.
	 */
	private void updateButtonState() {
		if (adapter != null) {
			this.downloadButton.setEnabled(adapter.getSelectedItemCount() != 0);
		} else {
			this.downloadButton.setEnabled(false);
		}
	}

	/**
	 * Needs the adapter, which exists only after the dialog is shown.
	 */
	private void selectAll(final boolean flip) {
		if (flip) {
			adapter.selectAll();
		} else {
			adapter.clearSelection();
		}
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.dialog_bt_customer_list, null);

		// The dialog is also kept in a field so the listeners below can dismiss it and fetch its
		// positive button.
		final Dialog dialog = this.dialog = new AlertDialog.Builder(getActivity()).setCancelable(true).setTitle(R.string.button_download_data).setView(v)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				}).setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// Cancel only makes the service drop its link; the binding is released
						// later in onStop.
						releaseService();
					}
				}).setPositiveButton(R.string.dialog_button_download, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						final List<Client> clients = new ArrayList<Client>();
						// Selected positions index into the adapter; each item is a ClientItem, so
						// the cast holds.
						for (final Integer selected : adapter.getSelectedPositions()) {
							clients.add(((ClientItem) adapter.getItem(selected)).toClient());
						}
						if (listener == null) {
							Log.e(TAG, "Results listener is not set!!!!!");
						} else {
							dirty = false;
							// The generated name is the default, and any non-empty text typed in
							// the input replaces it.
							String bankName = buildFileName(date);
							if(bankNameInput.getText() != null && !TextUtils.isEmpty(bankNameInput.getText().toString())) {
								bankName = bankNameInput.getText().toString();
							}
							String model = App.getDeviceModel();
							if("MIC-15k1".equals(model) || "MIC-5010".equals(model) || "MIC-5005".equals(model)) {
								listener.onSelectionConfirmed(clients, bankName);
							} else {
								listener.onSelectionConfirmedWithTree(clients, tree, bankName);
							}
						}
						// The dialog is dismissed even when no listener is set.
						CustomerPickerDialogFragment.this.dialog.dismiss();
					}
				}).create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialogInterface) {
				CustomerPickerDialogFragment.this.dialog.setCanceledOnTouchOutside(false);
				progressBar = v.findViewById(R.id.reading_data_progressbar);
				selectAllLayout = v.findViewById(R.id.select_all_layout);
				selectAllMarker = v.findViewById(R.id.select_all_marker);
				// Tapping the select-all row forwards the tap to its marker, so the row and the
				// marker behave the same.
				selectAllLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						selectAllMarker.performClick();
					}
				});
				selectAllMarker.setOnFlippingListener(flipListener);

				bankNameInput = v.findViewById(R.id.bank_name);
				bankNameInput.setHint(buildFileName(date));

				// The positive button only exists once the dialog is shown, which is why it is
				// fetched here rather than in onCreateDialog.
				downloadButton = CustomerPickerDialogFragment.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);

				clientsRecycler = v.findViewById(R.id.clients_recycler);

				// ClientItemListener is registered as the adapter's listener object.
				adapter = new ClientAdapter(clients, new ClientItemListener());
				// Nothing is selected yet, so the download button starts disabled.
				updateButtonState();

				progressBar.setVisibility(View.GONE);

				clientsRecycler.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity()));
				clientsRecycler.setAdapter(adapter);
				clientsRecycler.setHasFixedSize(true);
				clientsRecycler.setItemAnimator(new DefaultItemAnimator());

				// MULTI mode lets several rows be selected at once, which the confirm loop and
				// selectAll depend on.
				adapter.setAnimationOnForwardScrolling(false).setAnimationOnReverseScrolling(false).setOnlyEntryAnimation(false).setMode(SelectableAdapter.Mode.MULTI);
			}
		});
		return dialog;
	}

	/**
	 * The dialog calls onSelectionConfirmed for the three coded models and
	 * onSelectionConfirmedWithTree for every other model.
	 */
	public interface ResultListener {

		void onSelectionConfirmed(final List<Client> clients, final String bankName);

		void onSelectionConfirmedWithTree(final List<Client> clients, final SummaryData tree, final String bankName);
	}

	/**
	 * The long-click method has an empty body, but implementing it still matters: the view
	 * holder's click handlers toggle selection only when the adapter's long-click listener is set.
	 */
	private class ClientItemListener implements FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemLongClickListener, FlexibleAdapter.OnUpdateListener {

		@Override
		public boolean onItemClick(final View view, final int position) {
			return false;
		}

		@Override
		public void onItemLongClick(final int position) {
		}

		/**
		 * A position above zero means there are items, so select-all is shown. The button state is
		 * refreshed after every list update.
		 */
		@Override
		public void onUpdateEmptyView(final int position) {
			if(position > 0) {
				selectAllLayout.setVisibility(View.VISIBLE);
			} else {
				selectAllLayout.setVisibility(View.GONE);
			}
			updateButtonState();
		}
	}

	/**
	 * Parcelable so it can travel in the argument bundle. writeToParcel writes name, id and extra,
	 * and the Parcel constructor must read them back in that same order.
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
			// The two-argument form leaves extra null; that is how rows without a code are
			// represented.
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

	/**
	 * Equality and hashCode use clientId only, so two items with the same id count as equal
	 * whatever their name or code.
	 */
	public class ClientItem extends AbstractFlexibleItem<ClientViewHolder> {

		private int clientId;
		private String name;
		private String code;

		private ClientItem(final int clientId, final String name) {
			this.clientId = clientId;
			this.name = name;
			this.code = null;
			setDraggable(false);
			setSwipeable(false);
			setSelectable(true);
		}

		private ClientItem(final int clientId, final String name, final String code) {
			this.clientId = clientId;
			this.name = name;
			this.code = code;
			setDraggable(false);
			setSwipeable(false);
			setSelectable(true);
		}

		@Override
		public int getLayoutRes() {
			return R.layout.partial_item_customer_list;
		}

		@Override
		public ClientViewHolder createViewHolder(final View view, final FlexibleAdapter adapter) {
			return new ClientViewHolder(view, adapter);
		}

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
		public void bindViewHolder(final FlexibleAdapter adapter, final ClientViewHolder holder, final int position, final List payloads) {
			Context context = holder.itemView.getContext();
			// An empty payload list means a full bind, so the selectable background is set only
			// then and skipped on partial updates.
			if (payloads.size() == 0) {
				final Drawable bg = DrawableUtils.getSelectableBackgroundCompat(Color.WHITE, Color.parseColor("#dddddd"), DrawableUtils.getColorControlHighlight(context));
				DrawableUtils.setBackgroundCompat(holder.itemView, bg);
				DrawableUtils.setBackgroundCompat(holder.frontView, bg);
			}

			final ClientItem clientItem = (ClientItem) adapter.getItem(position);
			final Bitmap iconBitmap;
			// With a code, the icon shows the code. With an empty name, it shows a blank and the
			// label reads "untitled". Otherwise it shows the name's first letter in upper case, so
			// "anna" gives "A".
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
			holder.marker.setChildBackgroundColor(0, androidx.core.content.res.ResourcesCompat.getColor(context.getResources(), R.color.cobalt, null));

			// Keeps the marker in step with the adapter's selection state whenever the row is
			// bound again.
			holder.marker.flipSilently(adapter.isSelected(position));
		}

		/**
		 * The code goes back out as the Client's extra, so it round-trips through onCreate.
		 */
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

	/**
	 * Row holder whose body and marker clicks both toggle selection; its activation flip keeps the
	 * row marker and the select-all marker consistent.
	 */
	private final class ClientViewHolder
			extends FlexibleViewHolder {

		private final TextView nameView;
		private final FlipView marker;
		private View frontView;

		ClientViewHolder(final View view, final FlexibleAdapter adapter) {
			super(view, adapter);
			nameView = view.findViewById(R.id.item_customer_name);
			marker = view.findViewById(R.id.item_marker);

			// Tapping the marker takes the same path as tapping the row: notify the long-click
			// listener, toggle selection, then update the marker.
			marker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(ClientViewHolder.this.mAdapter.mItemLongClickListener != null) {
						ClientViewHolder.this.mAdapter.mItemLongClickListener.onItemLongClick(ClientViewHolder.this.getFlexibleAdapterPosition());
						ClientViewHolder.this.mAdapter.toggleSelection(ClientViewHolder.this.getFlexibleAdapterPosition());
						Log.e("ZZZ", "4 A:" + ClientViewHolder.this.mAdapter.getSelectedItemCount() + " " + ClientViewHolder.this.mAdapter.getItemCount());
						toggleActivation();
					}
				}
			});

			frontView = view.findViewById(R.id.front_view);
		}

		@Override
		protected boolean shouldActivateViewWhileSwiping() {
			return false;
		}

		@Override
		protected boolean shouldAddSelectionInActionMode() {
			return false;
		}

		/**
		 * Reads the selection after it has been toggled. If select-all is flipped and this row was
		 * just deselected, the select-all marker is turned back 100 ms later. The button state is
		 * refreshed in every case.
		 */
		@Override
		public void toggleActivation() {
			super.toggleActivation();
			Log.e("ZZZ", "0 A:" + mAdapter.getSelectedItemCount() + " "+mAdapter.getItemCount());
			final boolean selected = mAdapter.isSelected(getFlexibleAdapterPosition());
			marker.flip(selected);
			if (selectAllMarker.isFlipped() && !selected) {
				Log.e("ZZZ", "1 A:" + mAdapter.getSelectedItemCount() + " "+mAdapter.getItemCount()+ " "+selectAllMarker.isFlipped()+ " "+selected);
				selectAllMarker.postDelayed(new Runnable() {
					@Override
					public void run() {
						selectAllMarker.flipSilently(false);
					}
				}, 100);
			}
			updateButtonState();
		}

		@Override
		public View getFrontView() {
			return frontView;
		}

		@Override
		public float getActivationElevation() {
			return UiUtils.dpToPx(itemView.getContext(), 4);
		}

		/**
		 * Selection is toggled before the superclass's click handling runs.
		 */
		@Override
		public void onClick(final View view) {
			Log.e("ZZZ", "2  " + mAdapter.getSelectedItemCount() + " " + mAdapter.getItemCount());
			if(mAdapter.mItemLongClickListener != null) {
				Log.e("ZZZ", "2A " + mAdapter.getSelectedItemCount() + " " + mAdapter.getItemCount());
				mAdapter.mItemLongClickListener.onItemLongClick(getFlexibleAdapterPosition());
				mAdapter.toggleSelection(getFlexibleAdapterPosition());
				toggleActivation();
			}
			super.onClick(view);
		}


		/**
		 * A long press toggles selection directly, without the marker update done in
		 * toggleActivation.
		 */
		@Override
		public boolean onLongClick(final View view) {
			Log.e("ZZZ", "2B:" + mAdapter.getSelectedItemCount() + " " + mAdapter.getItemCount());
			mAdapter.toggleSelection(getFlexibleAdapterPosition());
			return super.onLongClick(view);
		}

	}

	/**
	 * Adapter over the ClientItem list, with its third constructor argument set to true.
	 */
	public static class ClientAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

		public ClientAdapter(List<AbstractFlexibleItem> items, Object listeners) {
			super(items, listeners, true);
		}

		@Override
		public String onCreateBubbleText(int position) {
			// Positions before getScrollableHeaders().size() give "Top", and the last
			// getScrollableFooters().size() positions give "Bottom". Others shift down by the header
			// count + 1: with two headers, position 5 is passed on as 2.
			if (position < getScrollableHeaders().size()) {
				return "Top";
			} else if (position >= getItemCount() - getScrollableFooters().size()) {
				return "Bottom";
			} else {
				position = position - (getScrollableHeaders().size() + 1);
				return super.onCreateBubbleText(position);
			}
		}

	}

}
