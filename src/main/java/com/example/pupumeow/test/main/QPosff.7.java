package com.example.pupumeow.test.main;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.lib.AsyncImageFileLoader;
import com.example.pupumeow.test.lib.Utilis;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity that shows goods rows either as a flat list or grouped under headers.
 */
public class QPosff extends Activity {
	// 1 shows the form date in place of the name and hides the group icon
	int abMode;
	private LinkedList<PxData> mList =new LinkedList<PxData>();
	/**
	 * One goods row. Every value is a string and is shown as given.
	 */
	class PxData {
		public String iGoods;		 
		public String iPic;
		public String iName;
		public String iImpo;

		public String iMoney;
		public String iNumber;
		public String iCountry;
		public String iCompany;
		public String iCreatetime;
		public String iFormdate;
    }
	/**
	 * Flat adapter over mList, one list_posh row per entry.
	 */
	class ItemAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		public ItemAdapter(Context context){
		    super();
		    mInflater=LayoutInflater.from(context);
		}
		public int getCount() {
		    // The count follows mList at call time.
		    return mList.size();
		}
		public Object getItem(int position) {
		    return null;
		}
		public long getItemId(int position) {
		    return 0;
		}
		public PxData getData(int Position) {
		    return null;
		}		
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder  holder;
			// A layout is inflated only when there is no view to recycle. The holder is stored as
			// the tag so that later binds skip findViewById; this needs every recycled view to
			// come from list_posh.
			if(convertView==null) {
				convertView=mInflater.inflate(R.layout.list_posh, null);
				holder=new ViewHolder();
				holder.imageItem=(ImageView)convertView.findViewById(R.id.img_ppic);
				holder.textGoodsNo=(TextView)convertView.findViewById(R.id.text_pgoodsno);
				
				holder.textImpo=(TextView)convertView.findViewById(R.id.text_pimpo);
				holder.textName=(TextView)convertView.findViewById(R.id.text_pname);
				holder.textMoney=(TextView)convertView.findViewById(R.id.text_pmoney);
				holder.textNumber =(TextView)convertView.findViewById(R.id.text_pnumber);   
				holder.textCountry=(TextView)convertView.findViewById(R.id.text_pcountry);
				holder.textCompany=(TextView)convertView.findViewById(R.id.text_pcompany);
				convertView.setTag(holder);
				
			} else {
				holder =(ViewHolder)convertView.getTag();    
			}
			NumberFormat nf=new DecimalFormat("0.00");
			final PxData pxData=mList.get(position);
			
			holder.imageItem.setImageBitmap(Utilis.getScaleBitmap(pxData.iPic, 80,80));
			holder.textGoodsNo.setText(pxData.iGoods);		
			holder.textName.setText(pxData.iName);	
			holder.textCountry.setText(pxData.iCountry);
			holder.textCompany .setText(pxData.iCompany);
			holder.textNumber .setText(pxData.iNumber);			
			
			return convertView;
		}
		private class ViewHolder{
			ImageView imageItem;			
			TextView textGoodsNo;
			TextView textImpo;
			TextView textName;		 
			TextView textMoney;
			TextView textItime;
			TextView textNumber;
			TextView textCountry;
			TextView textCompany;
		}		
   }
	class GroupData {
		public String strText1;
		public String strText2;
		public String strMoney;
		public String SEARCH;
		public String strPic;
		public String strOriMoney;
		public String strTextG1;
		public String strTextG2;
		public String strTime;
}
	/**
	 * Two-level adapter in which groups use plist_group and children use list_posh.
	 */
	class ExpandItemAdapter extends BaseExpandableListAdapter {
		private Context context;
        private AsyncImageFileLoader asyncImageFileLoader;
		LinkedList<GroupData> groups=new LinkedList<GroupData>();
		LinkedList<List<PxData>> childs=new LinkedList<List<PxData>>();
		public ExpandItemAdapter(Context context){
			this.context=context;
			asyncImageFileLoader = new AsyncImageFileLoader();
		}
		/**
		 * The lists held before are emptied, then the given ones are kept as they are, so a caller
		 * must not go on using lists it passed in earlier. Entry i of childs holds the children of
		 * group i, so both lists must have the same length and order.
		 */
		public void setData(LinkedList<GroupData> groups,LinkedList<List<PxData> >childs){
			if(this.groups!=null){this.groups.clear();}
			if(this.childs!=null){this.childs.clear();}
			this.groups=groups;
			this.childs=childs;
		}
		public PxData getData(int groupPosition, int childPosition) {
			// LinkedList.get walks the list, so a lookup costs time in proportion to the position.
			// Positions outside either list throw IndexOutOfBoundsException.
			return childs.get(groupPosition).get(childPosition);
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are only positions, which matches hasStableIds returning false.
			return (long)childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {			
			PxData pxData=childs.get(groupPosition).get(childPosition);
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ViewHolder  holder;
			if(convertView==null) {
				convertView=inflater.inflate(R.layout.list_posh, null);
				holder=new ViewHolder();
				holder.imageItem=(ImageView)convertView.findViewById(R.id.img_ppic);
				holder.textGoodsNo=(TextView)convertView.findViewById(R.id.text_pgoodsno);
				
				holder.textImpo=(TextView)convertView.findViewById(R.id.text_pimpo);
				holder.textName=(TextView)convertView.findViewById(R.id.text_pname);
				
				holder.textNumber =(TextView)convertView.findViewById(R.id.text_pnumber);
				holder.textMoney=(TextView)convertView.findViewById(R.id.text_pmoney);
				holder.textCountry=(TextView)convertView.findViewById(R.id.text_pcountry);
				holder.textCompany=(TextView)convertView.findViewById(R.id.text_pcompany);
				convertView.setTag(holder);
				
			} else {
				holder =(ViewHolder)convertView.getTag();    
			}
			NumberFormat nf=new DecimalFormat("0.00");
            // A failing image lookup is caught so the row still binds its text. The recycled view
            // then keeps whatever image it showed before.
            try{
    	       // A null or empty picture name falls back to icon_store.
    	       if(pxData.iPic!=null && pxData.iPic.length()>0){
    	    	   holder.imageItem.setImageDrawable(Utilis.getResourceImage(QPosff.this, pxData.iPic));
    	       }else{    	        	        	       
    	        	holder.imageItem.setImageResource(R.drawable.icon_store);
    	        }                
    		}catch(Exception e){
    			e.printStackTrace();
    		}			
			// The mode is read on every bind, so rows already on screen show the old field until
			// they are bound again.
			if(abMode==1){
				holder.textName.setText(pxData.iFormdate);
			}else{
				holder.textName.setText(pxData.iName);	
			}
			holder.textGoodsNo.setText(pxData.iGoods);
			holder.textImpo.setText(pxData.iImpo);
			holder.textMoney.setText(pxData.iMoney);
			holder.textCountry .setText(pxData.iCountry);
			holder.textCompany .setText(pxData.iCompany);
			holder.textNumber .setText(pxData.iNumber);					
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Throws if childs has fewer entries than groups. An empty inner list gives a group
			// with no children.
			return childs.get(groupPosition).size();
		}
		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Group ids are positions, so an id changes when groups are reordered or removed.
			return (long)groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			GroupData groupData=groups.get(groupPosition);
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final GroupViewHolder holder;			
			// Recycled group views must come from plist_group, or the tag will not be a
			// GroupViewHolder.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.plist_group, null);
				holder=new GroupViewHolder();
				holder.imageIcon=(ImageView)convertView.findViewById(R.id.img_icon);
				holder.text1=(TextView)convertView.findViewById(R.id.text1);
				holder.text2=(TextView)convertView.findViewById(R.id.text2);		
				holder.textMoney=(TextView)convertView.findViewById(R.id.textMoney);
				holder.textOriMoney=(TextView)convertView.findViewById(R.id.textOriMoney);
				holder.textG1=(TextView)convertView.findViewById(R.id.textg1);
				holder.textG2=(TextView)convertView.findViewById(R.id.textg2);
				holder.tTime=(TextView)convertView.findViewById(R.id.text_ttime);
				convertView.setTag(holder);				
			}else{
				holder=(GroupViewHolder)convertView.getTag();			
			}
			// Mode 1 hides the icon. Other modes set it visible again, because a recycled group
			// view may have been hidden by an earlier bind.
			if(abMode==1){
				holder.imageIcon.setVisibility(View.GONE);				
			}else{
				 holder.imageIcon.setVisibility(View.VISIBLE);
		     try{
		        if(groupData.strPic!=null && groupData.strPic.length()>0){
		        	  holder.imageIcon.setImageDrawable(Utilis.getResourceImage(QPosff.this, groupData.strPic));
		        }else{ 	      
		        	holder.imageIcon.setImageResource(R.drawable.icon_store);
		        }    	                
			}catch(Exception e){
				e.printStackTrace();
			}	
			}
			holder.text1.setText(groupData.strText1);
			holder.text2.setText(groupData.strText2);
			holder.textOriMoney.setText(groupData.strOriMoney);
			holder.textMoney.setText(groupData.strMoney);
			holder.textG1.setText(groupData.strTextG1);
			holder.textG2.setText(groupData.strTextG2);			
			holder.tTime.setText(groupData.strTime);
			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		private class GroupViewHolder{
			ImageView imageIcon;
			TextView text1;
			TextView text2;
			TextView textOriMoney;
			TextView textMoney;  			
			TextView textG1;  
			TextView textG2;  
			TextView tTime;  
		}
		private class ViewHolder{
			ImageView imageItem;			
			TextView textGoodsNo;
			TextView textImpo;
			TextView textName;		 
			TextView textMoney;
			TextView textItime;
			TextView textNumber;
			TextView textCountry;
			TextView textCompany;
		}
	}

}
