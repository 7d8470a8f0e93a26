/*
 * Shows the phone's contacts as a list sorted by the first pinyin letter of each name, and filters
 * that list as the user types. onCreate finds the views; initData then reads the phone rows from
 * the contacts provider into ContactBean items, sorts them with ComparatorAddr and gives them to
 * AddressBookListAdapter. The search box's text listener calls filterData on every change.
 * filterData builds a new filtered list from SourceDateList and hands it to the adapter, while
 * SourceDateList keeps the full list. The layout and title are supplied through the setContentView
 * and setTitle overrides.
 */
package com.beldano.umgrit.activitys;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldano.umgrit.R;
import com.beldano.umgrit.activitys.face.BaseTitleActivity;
import com.beldano.umgrit.bean.ContactBean;
import com.beldano.umgrit.ui.adapter.AddressBookListAdapter;
import com.beldano.umgrit.ui.view.SearchEditText;
import com.beldano.umgrit.utils.ChineseToEnglish;
import com.beldano.umgrit.utils.ComparatorAddr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener {
    public SearchEditText st_addressbook;
    public ListView sortListView;
    public TextView tv_dialog;
    private AddressBookListAdapter adapter;
    private List<ContactBean> SourceDateList;
    private ComparatorAddr pinyinComparator;
    /**
     * These are column indexes into PHONES_PROJECTION (display name is 0, number is 1), so the
     * projection's order and these constants must change together.
     */
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;
    private static final String[] PHONES_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come first, because initData uses sortListView and st_addressbook.
        initView();
        initData();
    }
    private void initView() {
        st_addressbook = findViewById(R.id.st_addressbook);
        sortListView = findViewById(R.id.lv_friend_list);
        tv_dialog = findViewById(R.id.tv_dialog);
        sortListView.setOnItemClickListener(this);
    }
    public void initData() {
        pinyinComparator = new ComparatorAddr();
        SourceDateList = loadPhoneContactData();
        Collections.sort(SourceDateList, pinyinComparator);
        adapter = new AddressBookListAdapter(this, SourceDateList);
        sortListView.setAdapter(adapter);
        // 添加检索输入框实时监听
        st_addressbook.setTextChangedListener(text -> filterData(st_addressbook.getText().toString()));
    }
    /**
     * 读取通讯录联系人
     */
    private List<ContactBean> loadPhoneContactData() {
        List<ContactBean> addresslist = new ArrayList<ContactBean>();
        // Phone.CONTENT_URI yields one row per phone number, not per contact, so a contact with
        // two numbers appears twice.
        Cursor phoneCursor = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                //得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                if (phoneNumber == null) {
                    continue;
                }
                // Spaces are stripped, so "12 34 56" becomes "123456". A row whose number is null,
                // or empty after stripping, is skipped.
                phoneNumber = phoneNumber.replace(" ","");
                if (phoneNumber.isEmpty()){
                    continue;
                }
                //得到联系人名称
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                ContactBean contactBean = new ContactBean();
                contactBean.mobile = phoneNumber;
                contactBean.name = contactName;
                //设置联系人姓名的拼音首字母
                String sortLetters = ChineseToEnglish.getPingYin(contactName).substring(0,1).toUpperCase();
                // The sort key is the upper-cased first character of the name's pinyin. Any key
                // that is not a single letter A–Z is replaced with "#" below, which groups all
                // such names under one header.
                contactBean.sortLetters = sortLetters;
                //设置首字母
                if (contactBean.sortLetters.matches("[A-Z]")) {
                    contactBean.sortLetters = contactBean.sortLetters.toUpperCase();
                } else {
                    contactBean.sortLetters = "#";
                }
                addresslist.add(contactBean);
            }
            // The cursor is closed only after the loop ends. With a null cursor, an empty list is
            // returned.
            phoneCursor.close();
        }
        return addresslist;
    }

    /*
     * 按输入内容（名称或拼音开头）过滤联系人并刷新列表
     * */
    private void filterData(String filterStr) {
        List<ContactBean> filterDateList = new ArrayList<ContactBean>();
        // With empty input the adapter gets SourceDateList itself, not a copy, so the sort below
        // reorders the full list in place.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (ContactBean contactBean : SourceDateList) {
                String fName = contactBean.name;
                // A contact matches when filterStr occurs anywhere in the display name, or when
                // the name's pinyin starts with it. Both checks are case-sensitive.
                if (fName.indexOf(filterStr) != -1 || ChineseToEnglish.getPingYin(fName).startsWith(filterStr)) {
                    filterDateList.add(contactBean);
                }
            }
        }
        // 对数据源按abc排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }
    @Override
    public int setContentView() {
        return R.layout.activity_contact;
    }
    @Override
    public int setTitle() {
        return R.string.contact_title;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
