package app.measure.details;

class PageRefreshTask implements Runnable {

    final PageChangeListener listener;
    final int position;

    PageRefreshTask(PageChangeListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void run() {
        // Any failure, including a page that is not a MeasureDetailsFragment, is only logged and
        // never reaches the looper.
        try {
            ((MeasureDetailsFragment) listener.adapter.getItem(position)).collapseIfExpanded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
