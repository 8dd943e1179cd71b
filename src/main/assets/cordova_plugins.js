// The plugin list that cordova.js loads: the app's plugins are native only (res/xml/config.xml),
// so there are no JavaScript plugin modules to load.
cordova.define('cordova/plugin_list', function (require, exports, module) {
    module.exports = [];
    module.exports.metadata = {};
});
