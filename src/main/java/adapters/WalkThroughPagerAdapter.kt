package adapters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import jp.weldaza.KIREIPASS.R

private val pages = intArrayOf(R.drawable.walk_through_1, R.drawable.walk_through_2, R.drawable.walk_through_3)

class WalkThroughPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount() = pages.size

    override fun getItem(position: Int): Fragment = PageFragment().apply { arguments = Bundle().apply { putInt("page", position) } }

    class PageFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            ImageView(inflater.context).apply { setImageResource(pages[requireArguments().getInt("page")]) }
    }
}
