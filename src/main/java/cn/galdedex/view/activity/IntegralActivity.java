/*
 * Shows the user's points balance with three entries below it. One entry opens
 * IntegralRecordActivity. The other two open WebKitActivity, passing a "title" and a "url" extra
 * so it loads a help page. A single listener handles the back button and all three rows, telling
 * them apart by comparing view identity.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.view.abstractbase.BaseActivity;

/**
 * 积分
 */
public class IntegralActivity extends BaseActivity {
    private RelativeLayout integral_rl_record,integral_rl_scoreuse,integral_rl_explain;
    private TextView navigation_title,integral_nowscore;
    private ImageButton navigation_back;
    @Override
    protected void initLayoutView() {
        setContentView(R.layout.activity_integral);
    }

    @Override
    protected void initView() {
        navigation_title= (TextView) findViewById(R.id.navigation_title);
        navigation_title.setText("我的积分");

        navigation_back=(ImageButton) findViewById(R.id.navigation_back);
        navigation_back.setVisibility(View.VISIBLE);  // 控制返回按钮的显示
        integral_nowscore=(TextView) findViewById(R.id.integral_nowscore);
        // The balance comes from ComSharePce at the moment initView runs, not from a network
        // request.
        integral_nowscore.setText(new ComSharePce(this).getUserIntegral());
        integral_rl_record=(RelativeLayout) findViewById(R.id.integral_rl_record);
        integral_rl_scoreuse=(RelativeLayout) findViewById(R.id.integral_rl_scoreuse);
        integral_rl_explain=(RelativeLayout) findViewById(R.id.integral_rl_explain);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initOnclick() {
        // The back button and the three rows share one listener, and onClick uses reference
        // equality to decide which action to take.
        navigation_back.setOnClickListener(listener);
        integral_rl_record.setOnClickListener(listener);
        integral_rl_scoreuse.setOnClickListener(listener);
        integral_rl_explain.setOnClickListener(listener);
    }

    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == navigation_back){
                finish();
            }else if(v == integral_rl_record){
                startActivity(new Intent(IntegralActivity.this,IntegralRecordActivity.class));
            }else if(v == integral_rl_scoreuse){
                // WebKitActivity reads the page title and address from these two extras. Both help
                // rows use the same pattern with different values.
                Intent intent=new Intent(IntegralActivity.this,WebKitActivity.class);
                intent.putExtra("title","积分抵现金");
                intent.putExtra("url", "http://api.example/help/scoreOffset.html");
                startActivity(intent);
            }else if(v == integral_rl_explain){
                Intent intent=new Intent(IntegralActivity.this,WebKitActivity.class);
                intent.putExtra("title","会员积分说明");
                intent.putExtra("url", "http://api.example/help/memberScore.html");
                startActivity(intent);
            }
        }
    };
}
