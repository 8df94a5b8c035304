package android.support.v4.app;

/**
 * The support library's FragmentStatePagerAdapter under the name the app's pager adapters extend.
 */
public abstract class CustomFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public CustomFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
